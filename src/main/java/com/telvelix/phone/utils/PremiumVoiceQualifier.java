/*
 * Decides whether to offer the premium voice upsell. qualifies() gathers the stored signal
 * strength and the first Linphone proxy's registration state and passes them to qualifies(int,
 * String). That method also requires a stored premium voice promo, a non-tablet device and the
 * Messaging app name. isAllowedOnThisNetwork separately matches the network operator name against
 * a fixed carrier list.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.R;

import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class PremiumVoiceQualifier {
    /**
     * Compared with case-sensitive equals against TelephonyManager.getNetworkOperatorName, so
     * operator names must match exactly.
     */
    public static String[] listOfAllowedNetworkCarriers = {"THREE", "Sprint", "Chameleon"};

    public static boolean isAllowedOnThisNetwork(Context context) {
        if(context.getResources().getBoolean(R.bool.isTablet)) {
            return false;
        }

        // Any failure reading the operator, such as a missing telephony service, falls through to
        // false.
        try {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String carrierName = tm.getNetworkOperatorName();
            Log.i("-- carrierName = " + carrierName);
            for (String s : listOfAllowedNetworkCarriers) {
                if (s.equals(carrierName)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            /** do nothing */
        }
        return false;
    }

    /**
     * Returns true unless the good-signal branch applies. For example, with threshold 2, strength
     * 3 and state Ok it returns false, while the same strength with a null state returns true.
     */
    public static boolean qualifies(int signalStrength, String registrationState) {
        boolean result = true;

        PromoOffer pvPromo = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE);
        if (pvPromo == null) {
            Log.i("There is no PV promo to offer ...");
            return false;
        }
        Context context = FpopApp.getAppContext();
        if(context.getResources().getBoolean(R.bool.isTablet)) {
            Log.i("Device is a TABLET. No PV promo to offer ...");
            return false;
        }
        if (! FpopApp.getAppContext().getResources().getString(R.string.app_name_mine).equals("Messaging")) {
            Log.i("App is OTT. No PV promo to offer ...");
            return false;
        }

        SipConfig sipConfig = (SipConfig)DataStore.get(DataStore.Key.SIP_CONFIG);
        int upsellThreshold = context.getResources().getInteger(R.integer.weak_signal_threashold_upsell);;
        try {
            // A null SipConfig throws here, which keeps the resource default threshold.
            upsellThreshold = (int) sipConfig.getSetting(SipConfig.APP_SETTING.PREMIUM_VOICE_UPSELL_THRESHOLD);
        }
        catch (Exception e) {
            Log.w("Couldn't read server value for upsell threshold.");
        }

        Log.i("----- upsellThreshold = " + upsellThreshold);

        if ((signalStrength > upsellThreshold || Connectivity.isConnectedGSMFast(context))
                && "Ok".equals(registrationState)
                ) { /** good signal and registered: no upsell */
            result = false;
        }

        return result;
    }

    public static boolean qualifies() {
        int signalStrength = 0;
        try {
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(FpopApp.getAppContext());
            // Stays 0 if the preference read throws, which is below any non-negative threshold.
            signalStrength = preferencesWrapper.getPreferenceIntegerValue("signalStrength");
            Log.i("Signal strength is: " + signalStrength);
        }
        catch (Throwable th){
            Log.i("Signal strength is not available.");
        }

        RegistrationState registrationState = null;
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            ProxyConfig[] proxyConfigs= core.getProxyConfigList();

            // Only the first proxy config's state is used. With no core or no proxies the state
            // stays null, and null never equals Ok.
            if (proxyConfigs.length > 0) {
                registrationState = proxyConfigs[0].getState();
            }
        }

        return qualifies(signalStrength, registrationState != null ? registrationState.toString() : null);
    }
}
