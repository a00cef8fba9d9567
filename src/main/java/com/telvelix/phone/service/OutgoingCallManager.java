/*
 * Handles an intent to start an outgoing call: it extracts the dialed number, formats it for SIP
 * with the current country, then either diverts a call to the user's own line to the VVM app or
 * passes the number to ServiceConnectionManager. The self-call check reads the stored SIP config
 * and the device's telephony identifiers. Any exception during that check lets the call go ahead.
 */
package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.UriUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

public class OutgoingCallManager {
    public static void startCall(Context context, Intent intent) {
        String extractNumberFromIntent = UriUtils.extractNumberFromIntent(intent, context);
        String formatForSip = PhoneNumberFormatter.formatForSip(extractNumberFromIntent, CallsUtils.getCountry());
        Log.i(String.format("callingPhoneNumber is: %s", new Object[]{formatForSip}));
        // An empty formatted number ends here, with no self-call check and no call placed.
        if (TextUtils.isEmpty(formatForSip)) {
            Log.e(new StringBuilder("No number detected for : ").append(intent.getAction()).toString());
            return;
        }
        try {
            SipConfig sipConfig = (SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG);
            String username = sipConfig.getUsername();
            Log.i(String.format("devicesSIPAddress is: %s@%s", new Object[]{username, sipConfig.getServer()}));
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String deviceId = telephonyManager.getDeviceId();
            String line1Number = telephonyManager.getLine1Number();
            // Falls back to ANDROID_ID only when the telephony device id is null or empty.
            if (deviceId == null || deviceId.equalsIgnoreCase("")) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                Log.i("Found device id from Settings.Secure.ANDROID_ID: " + deviceId);
            }
            Log.i("-- deviceId = " + deviceId);
            Log.i("-- devicePhoneNumber = " + line1Number);
            // The check runs only when both the device id and line-one number are non-empty, so if
            // either is missing the call is placed even when the number equals the SIP username.
            // For example, line-one number 5551234 and formatted number +15551234 match through
            // endsWith.
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(line1Number) && (formatForSip.equals(username) || formatForSip.endsWith(deviceId) || formatForSip.endsWith(line1Number))) {
                Log.i("User is calling their own number.  Attempt to launch VVM app.");
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.telvelix.vvm");
                if (launchIntentForPackage != null) {
                    Log.i("Launching VVM app and exiting call.");
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(launchIntentForPackage);
                } else {
                    Log.w("Couldn't find the launch intent for VVM app, cancelling call to self (do nothing).");
                }
                // Returns whether or not the launch intent was found, so a self-call is never
                // placed.
                return;
            }
        } catch (Exception e) {
            // A missing SIP config or telephony failure lands here and falls through to placing
            // the call.
            e.printStackTrace();
            Log.e("Error checking whether the call is to self, placing call.");
        }
        // The flag is stored before placeCall runs.
        DataStore.put(DataStore.Key.STARTING_PHONE_CALL, Boolean.valueOf(true));
        ServiceConnectionManager.setContext(context);
        // Passes the unformatted extracted number, not the SIP-formatted one used in the checks
        // above.
        ServiceConnectionManager.placeCall(extractNumberFromIntent, null, true);
    }
}
