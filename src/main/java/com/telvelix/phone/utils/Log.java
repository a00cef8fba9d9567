package com.telvelix.phone.utils;

/**
 * The app's logger: hands every line on to android.util.Log. Calls without a tag log under the
 * app's tag.
 */
public final class Log {
    public static final String TAG = "TelveLix";

    private Log() {
    }

    public static void v(String msg) {
        // String.valueOf makes a null message log as "null" instead of reaching android.util.Log
        // as null; every method here does the same.
        android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    /**
     * Logs the throwable with no message of its own.
     */
    public static void w(String tag, Throwable tr) {
        android.util.Log.w(tag, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    /**
     * Same as w(tag, msg, tr), for callers that pass the throwable first.
     */
    public static void w(String tag, Throwable tr, String msg) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        // A null throwable logs the text "null" with no stack trace.
        android.util.Log.e(tag, tr == null ? "null" : tr.toString(), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
