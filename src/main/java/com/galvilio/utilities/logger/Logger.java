package com.galvilio.utilities.logger;

import android.util.Log;

/**
 * The SDK's log: writes to Android's log. In a release setup (setIsRelease(true)) the debug and
 * verbose messages are left out.
 */
public class Logger {
    /**
     * volatile, so a setIsRelease call on one thread is seen by logging on others. It defaults to
     * logging every level.
     */
    private static volatile boolean isRelease = false;

    public static void setIsRelease(final boolean release) {
        isRelease = release;
    }

    public static void v(final String tag, final String msg) {
        if (!isRelease) {
            Log.v(tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (!isRelease) {
            Log.d(tag, msg);
        }
    }

    public static void i(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    /** Logs the message followed by a detail (e.g. an exception's message). */
    public static void e(final String tag, final String msg, final String detail) {
        // Message and detail are joined with no separator, so the message should end with its own
        // space or colon.
        Log.e(tag, msg + detail);
    }
}
