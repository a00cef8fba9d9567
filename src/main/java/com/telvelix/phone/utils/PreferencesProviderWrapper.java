package com.telvelix.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes values that services keep for the screens (registration state, signal strength) into
 * the default shared preferences, where PreferencesWrapper reads them back.
 */
public class PreferencesProviderWrapper {

    private final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setPreferenceStringValue(String key, String value) {
        // apply() updates the shared in-memory preferences at once, so a PreferencesWrapper in
        // this process sees the value straight away; the disk write happens later.
        prefs.edit().putString(key, value).apply();
    }

    public void setPreferenceIntegerValue(String key, int value) {
        // An int written here must be read with getPreferenceIntegerValue, not as a string.
        prefs.edit().putInt(key, value).apply();
    }
}
