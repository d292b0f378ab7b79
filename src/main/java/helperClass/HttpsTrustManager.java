/*
 * Wraps the platform's default X509 trust manager and hands every client check, server check and
 * issuer query to it. installPlatformTrustManager builds this wrapper once, keeps it in a static
 * array, and puts it into a fresh TLS context whose socket factory becomes the process-wide
 * default for HttpsURLConnection.
 */
package helperClass;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates against the platform's trusted certificates.
 * installPlatformTrustManager sets it as the default of HttpsURLConnection, which Volley's network
 * stack opens, so it applies to every later request; host names are still checked by the
 * platform's default verifier.
 */
public class HttpsTrustManager implements X509TrustManager {

    private static TrustManager[] trustManagers;
    private final X509TrustManager platformTrustManager;

    private HttpsTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default set of trusted
        // certificates.
        factory.init((KeyStore) null);
        platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    public static void installPlatformTrustManager() {
        try {
            // The wrapper is built on the first call only; later calls reuse it but still create a
            // new SSLContext and install its factory again.
            if (trustManagers == null) {
                trustManagers = new TrustManager[]{new HttpsTrustManager()};
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
