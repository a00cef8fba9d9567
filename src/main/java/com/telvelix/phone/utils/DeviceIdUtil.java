/*
 * Reads device and app identity values from Android platform APIs: the telephony device ID, SIM
 * serial, hardware serial, a readable model name, the radio type and the app version. It also
 * turns raw or SIP-style numbers into display form. getDeviceId falls back from the telephony ID
 * to the hardware serial. On API 26 and later without READ_PHONE_STATE, it resets the registration
 * state, opens the splash screen and returns the empty value it got. phoneNumberFormatter relies
 * on stripExtras for digit extraction.
 */
package com.telvelix.phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.SipManager;
import com.telvelix.phone.setup.dao.RegistrationState;

public class DeviceIdUtil {

    /**
     * Returns null or empty when neither the telephony ID nor the serial can be read.
     */
    public static String getDeviceId(final Context context) {
        String deviceId = null;
        try {
            // Only a SecurityException is caught here; the fallback below handles an empty result.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (final SecurityException e) {
            Log.w("Telephony device id is not available without READ_PHONE_STATE.");
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later Build.getSerial itself needs READ_PHONE_STATE, so the
                // permission is checked first.
                int permissionCheckStatus = ContextCompat.checkSelfPermission(FpopApp.getAppContext(),Manifest.permission.READ_PHONE_STATE);
                if (permissionCheckStatus == PackageManager.PERMISSION_GRANTED) {
                    deviceId = Build.getSerial();
                } else {
                    Log.e("Missing Required Permissions, returning to splashActivity.");
                    // The registration state is reset before the splash screen is launched, and
                    // the still-empty deviceId is returned to the caller.
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
                    final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                // Before API 26 the serial is a static field and needs no permission check.
                deviceId = Build.SERIAL;
            }
        }
        Log.i(String.format("deviceId = %s ", deviceId));
        return deviceId;
    }

    public static String getDeviceICCID(final Context context) {
        // No SecurityException is caught here, so one thrown by getSimSerialNumber reaches the
        // caller. A null result is returned without logging.
        String deviceICCID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        if (deviceICCID != null) {
            Log.i(String.format("deviceICCID = %s ", deviceICCID));
        }
        return deviceICCID;
    }

    public static String getDeviceSerial() {
        String serial;
        // No permission check is made before Build.getSerial here, so a SecurityException from it
        // reaches the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
            serial = Build.getSerial();
        } else {
            serial = Build.SERIAL;
        }
        Log.i(String.format("serial = %s ", serial));
        return serial;
    }

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // A model that already begins with the manufacturer name is used as it is. Otherwise the
        // two are joined with a space, and one manufacturer matched case-insensitively is written
        // in upper case.
        if (model.startsWith(manufacturer)) {
            return model;
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static PhoneRadioType getDevicePhoneType() {
        final int phone_type = ((TelephonyManager) FpopApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
        switch (phone_type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return PhoneRadioType.PHONE_TYPE_GSM;
            case TelephonyManager.PHONE_TYPE_CDMA:
                return PhoneRadioType.PHONE_TYPE_CDMA;
            case TelephonyManager.PHONE_TYPE_SIP:
                return PhoneRadioType.PHONE_TYPE_SIP;
            // Any other platform value, including PHONE_TYPE_NONE, maps to PHONE_TYPE_NONE.
            default:
                return PhoneRadioType.PHONE_TYPE_NONE;
        }
    }

    public static String getAppVersionName(final Context context) {
        String versionName;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.w("Could not get app version from package manager, this should never happen, but falling back to hard-coded value in case.");
            versionName = SipManager.BUILD_NUMBER;
        }
        // A missing name or "0" is treated like a lookup failure and replaced by
        // SipManager.BUILD_NUMBER.
        if (versionName == null || versionName.equalsIgnoreCase("0")) {
            versionName = SipManager.BUILD_NUMBER;
        }
        return versionName;
    }

    /**
     * Returns null on lookup failure, so callers that unbox the result must check for it first.
     */
    public static Integer getAppVersionCode(final Context context) {
        Integer versionCode;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("Could not get app version code from package manager, this should never happen!");
            versionCode = null;
        }
        return versionCode;
    }

    public static String phoneNumberFormatter(String phoneNum) {
        if (phoneNum == null) {
            return "";
        }
        if (phoneNum.length() == 0) {
            return "";
        }

        final StringBuilder sb;
        // Stripping SIP suffixes...
        if (phoneNum.contains("_")) {
            // Only one suffix type is removed here; stripExtras removes both.
            phoneNum = phoneNum.split("_")[0];
        } else if (phoneNum.contains("@")) {
            phoneNum = phoneNum.split("@")[0];
        }
        final String str = "[^\\d]";
        // Result is discarded; the number keeps its non-digit characters here
        phoneNum.replaceAll(str, "");

        // Inputs of four characters or fewer are returned as they stand after suffix removal,
        // including any non-digits.
        if (phoneNum.length() > 4) {
            sb = new StringBuilder(15);
            final StringBuilder formatNumber = new StringBuilder(stripExtras(phoneNum));

            if (TextUtils.isEmpty(formatNumber)) {
                // Reached when more than four characters contain no digit at all, for example
                // "abcde".
                return "";
            }

            // Dropping the leading 1.
            if (formatNumber.charAt(0) == '1') {
                // Only one '1' is removed; stripExtras has already shortened any leading run of 1s
                // to a single one.
                formatNumber.deleteCharAt(0);
            }

            final char formatNum[] = formatNumber.toString().toCharArray();
            sb.append("(");
            // Digits past the tenth are appended after the last group: "5551234" becomes
            // "(555)123-4", and 11 digits give "(555)123-45678".
            for (int i = 0; i < formatNum.length; i++) {
                if (i == 3) {
                    sb.append(")");
                } else if (i == 6) {
                    sb.append("-");
                }
                sb.append(formatNum[i]);
            }
        } else {
            sb = new StringBuilder(phoneNum);
        }

        return sb.toString();
    }

    /**
     * Removes SIP suffixes, then percent escapes, then every character that is not a digit, and
     * finally shortens a leading run of 1s. Null input gives "".
     */
    public static String stripExtras(String phone) {
        int currentPercentage;
        String stripped = "";
        if (phone == null) {
            Log.i("CallsUtils.stripExtras", "PhoneNum is null here, returning empty string.");
            return "";
        }

        // Checking for SIP suffixes...
        if (phone.contains("_")) {
            phone = phone.split("_")[0];
        }
        if (phone.contains("@")) {
            phone = phone.split("@")[0];
        }
        // Result is discarded; non-digits are filtered out below
        String str = "[^\\d]";
        phone.replaceAll(str, "");

        // Dropping %XX escape sequences...
        currentPercentage = phone.indexOf('%');
        // A '%' and the two characters after it are removed only while at least three characters
        // follow it. "%2B15551234567" becomes "15551234567", while in "12%2B" the escape is left
        // for the digit filter, which gives "122".
        while (currentPercentage > -1 && phone.length() > currentPercentage + 3) {
            phone = phone.substring(0, currentPercentage) + phone.substring(currentPercentage + 3, phone.length());
            currentPercentage = phone.indexOf('%');
        }

        // Removing  non-numerical chars
        for (int i = 0; i < phone.length(); i++) {
            // 48 to 57 are the ASCII codes of '0' to '9'.
            if (phone.charAt(i) >= 48 && phone.charAt(i) <= 57) {
                stripped += phone.charAt(i);
            }
        }

        // "1115551234" becomes "15551234", and "11" becomes "1".
        while (stripped.startsWith("11")) {
            stripped = stripped.substring(1);
        }
        return stripped;

    }
}
