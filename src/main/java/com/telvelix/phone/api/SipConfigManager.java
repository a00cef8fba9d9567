package com.telvelix.phone.api;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads SIP/UI configuration values from the app's default preferences.
 */
public class SipConfigManager {

    /**
     * A null default counts as false, so the result is never null.
     */
    public static Boolean getPreferenceBooleanValue(Context context, String key, Boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue != null && defaultValue);
    }
}
