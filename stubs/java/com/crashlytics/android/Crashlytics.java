// Stand-in for the Crashlytics crash-reporting kit (not served by any registry here):
// reports go to the device log instead of a crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static String userIdentifier;

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception" + (userIdentifier != null ? " for " + userIdentifier : ""), throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
