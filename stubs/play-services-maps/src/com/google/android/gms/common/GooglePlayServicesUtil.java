// Stand-in for Google Play services' GooglePlayServicesUtil, written for this project: the maps
// stand-in needs no services app, so they are always reported present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class GooglePlayServicesUtil {

    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * True for the codes the user can fix himself: install, update or enable the services app.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog telling the user what is wrong; for a recoverable code its button opens the store
     * page or the app settings of the services app, started for requestCode. Null for SUCCESS.
     */
    public static Dialog getErrorDialog(final int errorCode, final Activity activity, final int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                message = "This app won't run without Google Play services, which are missing from your phone.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "This app won't run unless you update Google Play services.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app won't work unless you enable Google Play services.";
                break;
            default:
                message = "Google Play services are not available on this device.";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (isUserRecoverableError(errorCode)) {
            builder.setPositiveButton(errorCode == ConnectionResult.SERVICE_DISABLED ? "Enable" : "Get Google Play services",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            if (errorCode == ConnectionResult.SERVICE_DISABLED) {
                                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", SERVICES_PACKAGE, null));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + SERVICES_PACKAGE));
                            }
                            activity.startActivityForResult(intent, requestCode);
                        }
                    });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
