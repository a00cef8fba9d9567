package com.telvelix.vvm.utils;

/**
 * The voicemail module's logger: hands each message to android.util.Log under the module's tag,
 * or under the tag the caller names.
 */
public class Log {
    /**
     * The default tag for the forms without a tag argument. Filter logcat on it.
     */
    public static final String TAG = "fpvvm";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", because android.util.Log throws on a
        // null message.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        android.util.Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable t) {
        android.util.Log.w(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void wtf(String msg) {
        android.util.Log.wtf(TAG, String.valueOf(msg));
    }
}
