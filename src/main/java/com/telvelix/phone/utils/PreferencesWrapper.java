package com.telvelix.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed access to the app's default shared preferences (review and emoji-help counters, the
 * last signal strength). PreferencesProviderWrapper writes into the same store.
 */
public class PreferencesWrapper {

    // values a preference has before anything wrote it
    private static final Map<String, Boolean> BOOLEAN_DEFAULTS = new HashMap<>();
    static {
        // Asking for a review stays on until something stores false.
        BOOLEAN_DEFAULTS.put("ask_for_review_again", true);
    }

    protected final SharedPreferences prefs;

    public PreferencesWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Integer getPreferenceIntegerValue(String key) {
        // An unset key reads as 0, so the boxed result is never null.
        return prefs.getInt(key, 0);
    }

    public void setPreferenceIntegerValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public Boolean getPreferenceBooleanValue(String key) {
        Boolean def = BOOLEAN_DEFAULTS.get(key);
        // A key with no entry in BOOLEAN_DEFAULTS reads as false until written.
        return prefs.getBoolean(key, def != null && def);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
