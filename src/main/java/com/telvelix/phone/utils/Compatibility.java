package com.telvelix.phone.utils;

import android.os.Build;

/**
 * Platform level checks.
 */
public class Compatibility {

    /**
     * True when the device runs the given API level or newer.
     */
    public static boolean isCompatible(int apiLevel) {
        // isCompatible(29) is true on Android Q and later.
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
