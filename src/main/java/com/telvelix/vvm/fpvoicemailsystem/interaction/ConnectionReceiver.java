/*
 * Reacts to connectivity broadcasts by classifying the active network and, only when that class
 * differs from the last one seen, probing a configured host and reporting the outcome. onReceive
 * builds a UriDelivery and passes it to InternetCheckProtocol. InternetCheckProtocol calls
 * getConnectionType, records the result in the static sLastReportedConnection, then starts a
 * background reachability check. The check's callback sends an InternetStatusNotice and, if the
 * host was reachable, starts the voicemail download service. NoConnectionDialogue is a separate
 * helper that shows a plain notice with an OK button.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.acl2.util.ArgCallback;
import com.telvelix.vvm.R;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;

public class ConnectionReceiver extends BroadcastReceiver {

    public static final String CONNECTION_NONE = "NONE";
    public static final String CONNECTION_LTE = "LTE";
    public static final String CONNECTION_3G = "3G";
    public static final String CONNECTION_2G = "2G";
    public static final String CONNECTION_WIFI = "WIFI";
    public static final String CONNECTION_UNKNOWN = "UNKNOWN";

    /**
     * Shared by every receiver instance and call; it starts empty, which matches no connection
     * type, so the first broadcast always triggers a probe.
     */
    public static String sLastReportedConnection = "";

    public static void InternetCheckProtocol(final Context context, final UriDelivery aUriDelivery) {

        String connectionType = getConnectionType(context);

        if (!(sLastReportedConnection.equals(connectionType))) {

            // Stored before the probe answers, so further broadcasts with the same type during a
            // pending check start no second probe.
            sLastReportedConnection = connectionType;

            // Checks that the probe host answers, with a 3-second timeout (3 * 1000 ms).
            AndroidUtil.ensureInternetReachableBackground(context, context.getString(R.string.vvm_reachability_host), context.getResources().getInteger(R.integer.vvm_reachability_port), 3 * 1000,
                    new ArgCallback<Void, Boolean>() {

                @Override
                public Void call(Boolean reachable) {

                    aUriDelivery
                            .request(UriPackage.InternetStatusNotice, null)
                            .add("has_internet", reachable)
                            .send();

                    if (reachable) {
                        VoicemailDownloadService.startDownloadService(context, "FOR_BACKGROUND", true);
                    } else {
                        // OFFLINE is never returned by getConnectionType, so the next broadcast
                        // probes again even on the same network; for example WIFI with an
                        // unreachable host, then another WIFI broadcast, checks once more.
                        sLastReportedConnection = "OFFLINE";
                    }

                    return null;
                }
            });
        }
    }

    public static void NoConnectionDialogue(Context context) {

        new AlertDialog.Builder(context)
                .setMessage(R.string.no_network_detected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @SuppressWarnings("deprecation")
    public static String getConnectionType(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // No active network gives NONE, a Wi-Fi network gives WIFI, and every other network falls
        // through to the switch below.
        if (networkInfo == null) {
            return CONNECTION_NONE;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_WIFI;
        }

        // Mobile subtypes are not told apart
        switch (networkInfo.getSubtype()) {
            default:
                return CONNECTION_UNKNOWN;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        UriDelivery aUriDelivery = new UriDelivery(context);

        //checks for a download
        InternetCheckProtocol(context, aUriDelivery);
    }
}
