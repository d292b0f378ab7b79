/*
 * Stand-in server for the app's service bridge, written for tests and tries; not part of the app.
 * It answers the app's calls over plain HTTP on 127.0.0.1, from the seed
 * data set stubs/server/seed.json (see BridgeCalls).
 */
package bridgeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers {@code POST .../{Bridge}/{Request}} with a JSON object; only the last two path segments
 * name the call, so any prefix of URL_SERVER works.
 */
public class BridgeServer {

    /** Relative to the project root, where the tests and the README command run. */
    private static final String SEED_PATH = "stubs/server/seed.json";
    private static final int DEFAULT_PORT = 8765;

    private static boolean started;
    private static HttpServer server;

    /**
     * Starts the server once per JVM. A second call does nothing, and so does a port already in
     * use (another class loader of the same test JVM may have started it there).
     */
    public static synchronized void start(int port) {
        if (started) {
            return;
        }
        started = true;
        final HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("bridge server: port " + port + " is in use, not started again");
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final BridgeCalls calls;
        try {
            calls = new BridgeCalls(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_PATH)), "UTF-8")));
        } catch (IOException | JSONException e) {
            httpServer.stop(0);
            throw new RuntimeException("bridge server: cannot read " + SEED_PATH, e);
        }
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, calls);
            }
        });
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so a
        // test JVM is not kept alive by it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = httpServer;
        System.out.println("bridge server: listening on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, BridgeCalls calls) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().split("/");
        String call = segments.length >= 2 ? segments[segments.length - 2] + "/" + segments[segments.length - 1] : "";
        int status = 200;
        JSONObject answer;
        try {
            String text = read(exchange.getRequestBody());
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            answer = calls.answer(call, body);
            if (answer == null) {
                status = 404;
                answer = BridgeCalls.failure("Unknown request " + call);
            }
        } catch (Exception e) {
            status = 500;
            answer = BridgeCalls.failure(String.valueOf(e));
        }
        System.out.println("bridge server: " + exchange.getRequestMethod() + " " + call + " -> " + status);
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Runs the server on its own: port from args[0], 8765 by default, until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (server != null) {
            Thread.currentThread().join();
        }
    }
}
