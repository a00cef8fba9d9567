/*
 * Declares preference-screen operations a settings helper must provide; PreferenceActivity already
 * defines getPreferenceScreen and findPreference with these signatures.
 */
package com.telvelix.phone.ui.prefs;

import android.preference.Preference;
import android.preference.PreferenceScreen;

public interface IPreferenceHelper {
	PreferenceScreen getPreferenceScreen();

	Preference findPreference(CharSequence charSequence);

	void setPreferenceScreenSub(String str, Class<?> cls, Class<?> cls2, int i);

	void hidePreference(String str, String str2);

	void setStringFieldSummary(String str);

	void setPreferenceScreenType(String str, int i);
}
