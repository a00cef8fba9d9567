package com.telvelix.acl2.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * SIM subscriber ids (IMSI) per SIM slot, for devices older than the subscription API
 * (Android 5.1). The per-slot getter is a hidden TelephonyManager method, reached by reflection.
 */
public class TelephonyInfo {

    /**
     * Filled on the first getInstance call only; later calls return the same ids even if the SIMs
     * change.
     */
    private static TelephonyInfo telephonyInfo;

    private String imsiSIM1;
    private String imsiSIM2;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // Throws without the phone-state permission; slot 1 is then null.
                    telephonyInfo.imsiSIM1 = telephonyManager.getSubscriberId();
                } catch (Exception e) {
                    telephonyInfo.imsiSIM1 = null;
                }
                // Slot index 1 is the second SIM; any failure gives null.
                telephonyInfo.imsiSIM2 = getSubscriberIdBySlot(telephonyManager, 1);
            }
        }
        return telephonyInfo;
    }

    private static String getSubscriberIdBySlot(TelephonyManager telephonyManager, int slot) {
        try {
            // Looked up at runtime because the per-slot overload is not in the public SDK; a
            // missing method falls to the catch.
            Method method = TelephonyManager.class.getMethod("getSubscriberId", int.class);
            Object id = method.invoke(telephonyManager, slot);
            return id != null ? id.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    /**
     * True when a second SIM slot reports its own subscriber id.
     */
    public boolean isDualSIM() {
        // A null second id, or one equal to the first, counts as a single SIM.
        return imsiSIM2 != null && !imsiSIM2.equals(imsiSIM1);
    }
}
