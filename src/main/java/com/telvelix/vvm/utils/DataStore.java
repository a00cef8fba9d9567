package com.telvelix.vvm.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * What the voicemail module reads about the device: the region used to format phone numbers.
 */
public class DataStore {

    /**
     * The SIM's country, else the network's, else the locale's, as an upper-case ISO code such
     * as "US".
     */
    public static String getCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // SIM first, because the SIM reflects the home country, while the network country
            // changes when roaming.
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the case change independent of the device locale, such as the Turkish
        // dotted i.
        return country.toUpperCase(Locale.US);
    }
}
