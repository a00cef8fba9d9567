/*
 * Reads identifiers of the device and its SIM cards from Android telephony services, build
 * information and package metadata. getDeviceId first uses an identifier saved in private
 * preferences, then asks TelephonyManager, and creates and saves a random UUID only when nothing
 * usable comes back; it calls getDevicePhoneType to choose between the CDMA and non-CDMA paths.
 * getDeviceSim and getDeviceSims strip every non-digit from the SIM numbers they return, and
 * several telephony calls catch exceptions so that the result is null, an empty entry or a
 * fallback.
 */
package com.telvelix.acl2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telvelix.acl2.model.PhoneRadioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtil
{
    public static String DEBUG_TAG = "ACL:DeviceIdUtil";

    /**
     * get app's version name
     */
    public static String getAppVersionName(final Context con)
    {
        String versionName = null;
        try
        {
            versionName = con.getPackageManager().getPackageInfo(con.getApplicationContext().getPackageName(), 0).versionName;
        }
        catch (final PackageManager.NameNotFoundException e)
        {

        }
        // Stays null when the package manager cannot find this app's own package name.
        return versionName;
    }

    /**
     * Get device id.
     *
     * Returns the stored device UUID if present. Otherwise returns the
     * telephony device id (IMEI or MEID), falling back to the serial on
     * non-CDMA devices; when nothing usable is found a random UUID is
     * generated and stored.
     *
     * needs READ_PHONE_STATE permission
     */
    public static String getDeviceId(Context context)
    {

        // This method writes only a generated UUID here. Telephony identifiers and the serial are
        // returned without being saved.
        SharedPreferences preferences = context.getSharedPreferences("deviceUUID", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceUUID", null);
        if (TextUtils.isEmpty(deviceId))
        {
            try
            {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception in this block, such as a SecurityException when READ_PHONE_STATE
                // is not granted, is swallowed by the outer catch, and the method goes on to the
                // UUID fallback.
                deviceId = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId))
                {
                    return deviceId;
                }
                // From API 26 the radio-specific getters are tried: MEID for CDMA phones and IMEI
                // for all others.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    if (getDevicePhoneType(context) == PhoneRadioType.PHONE_TYPE_CDMA)
                    {
                        deviceId = telephonyManager.getMeid();
                    }
                    else
                    {
                        deviceId = telephonyManager.getImei();
                    }
                    if (!TextUtils.isEmpty(deviceId))
                    {
                        return deviceId;
                    }
                }
                if (getDevicePhoneType(context) == PhoneRadioType.PHONE_TYPE_CDMA)
                {
                    try
                    {
                        // CDMA phones get one retry of getDeviceId after a blocking three-second
                        // sleep. If it is still empty, they get no serial fallback and the UUID
                        // path below runs. An interrupt during the sleep is printed and passed
                        // over.
                        Thread.sleep(3000);
                        deviceId = telephonyManager.getDeviceId();
                        if (!TextUtils.isEmpty(deviceId))
                        {
                            return deviceId;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {

                    if (TextUtils.isEmpty(deviceId))
                    {
                        // Non-CDMA phones fall back to the hardware serial, which may be
                        // Build.UNKNOWN and is then replaced below.
                        deviceId = Build.SERIAL;

                    }
                }
            }
            catch (Exception e)
            {

            }
        }

        // For example, a device with no IMEI and an UNKNOWN serial gets a new UUID here, and the
        // synchronous commit makes later calls read that same value from preferences.
        if (TextUtils.isEmpty(deviceId) || deviceId.equals(Build.UNKNOWN))
        {

            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceUUID", deviceId).commit();
        }

        String.format("deviceId = %s ", deviceId);
        return deviceId;
    }

    /**
     * Get the device phone type.
     *
     * Returns PHONE_TYPE_GSM, PHONE_TYPE_CDMA or PHONE_TYPE_SIP according to
     * the radio, PHONE_TYPE_NONE otherwise.
     */
    public static PhoneRadioType getDevicePhoneType(Context context)
    {

        PhoneRadioType phoneRadioType = PhoneRadioType.PHONE_TYPE_NONE;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        int phoneType = telephonyManager.getPhoneType();

        // Telephony constants not listed here keep the PHONE_TYPE_NONE default.
        switch (phoneType)
        {
            // none of the phone device
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_NONE;
                break;
            // SIM card network info
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_GSM;
                break;
            // SIM card network info
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_CDMA;
                break;
            // SIP
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_SIP;
                break;
        }

        String.format("phoneRadioType = %s ", phoneRadioType.name());
        return phoneRadioType;
    }

    /**
     * Get device serial
     */
    public static String getDeviceSerial()
    {
        String serial = Build.SERIAL;
        String.format("serial = %s ", serial);
        return serial;
    }

    /**
     * Get device SIM serial number, digits only.
     *
     * needs READ_PHONE_STATE permission
     */
    public static String getDeviceSim(final Context con)
    {
        String deviceSim = null;
        try
        {
            TelephonyManager tMgr = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
            // Null when there is no SIM or when the call throws, since the exception is caught.
            deviceSim = tMgr.getSimSerialNumber();
        }
        catch (Exception e)
        {
            String mensagemErro = " getSimSerialNumber exception: " + e;
        }
        String.format("deviceSim = %s ", deviceSim);

        if (deviceSim != null)
        {
            // Keeps digits only; for example "12-34 F" becomes "1234".
            deviceSim = deviceSim.replaceAll("[^\\d]", "");
        }
        return deviceSim;
    }

    // TODO: TODO integrate getDeviceSims and getDeviceSim
    // TODO: getDeviceSims must use the documented Android API to get to iccId not the "hidden" API
    // TODO: Add permission check - first usage and support for API 23

    /**
     * Get the ICCIDs of the active SIMs (SIM serial numbers or IMSIs on older
     * devices), digits only.
     *
     *
     * @param requiredSize
     *            The count of SIM's requested (this needed as sometimes not all
     *            SIM's are to be used)
     * @return array with iccid format(ex[%s]=="" when SIM not exists)
     */
    public static String[] getDeviceSims(Context context, Integer requiredSize)
    {

        // Collects one raw number per SIM in the order found, then copies them into a fixed-size,
        // digits-only result.
        List<String> simNumbers = new ArrayList<>();
        // API 22 and later read the ICCID of each active subscription. A null list means no active
        // SIM and leaves the list empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subInfoList == null)
            {
                subInfoList = Collections.emptyList();
            }
            for (SubscriptionInfo subscriptionInfo : subInfoList)
            {
                simNumbers.add(subscriptionInfo.getIccId());
            }
        }
        else
        {
            // Older dual-SIM devices add both IMSIs. If that throws, the SIM serial is tried
            // instead, so a failure after the first IMSI leaves that IMSI followed by the serial.
            TelephonyInfo cfg = TelephonyInfo.getInstance(context);
            if (cfg.isDualSIM())
            {
                try
                {
                    simNumbers.add(cfg.getImsiSIM1());
                    simNumbers.add(cfg.getImsiSIM2());
                }
                catch (Exception e)
                {
                    TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telMgr != null && telMgr.hasIccCard())
                    {
                        try
                        {
                            simNumbers.add(telMgr.getSimSerialNumber());
                        }
                        catch (Exception e2)
                        {
                            e2.getMessage();
                        }
                    }

                }
            }
            else
            {
                TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

                // Single-SIM devices add the SIM serial only when a card is present, and a failing
                // read adds nothing.
                if (telMgr != null && telMgr.hasIccCard())
                {
                    try
                    {
                        simNumbers.add(telMgr.getSimSerialNumber());
                    }
                    catch (Exception e2)
                    {
                        e2.getMessage();
                    }

                }
            }

        }

        // The length is requiredSize when given, otherwise the number found, and every slot is
        // prefilled with an empty string. For example, requiredSize 2 with one SIM found gives
        // that SIM's digits followed by "", and requiredSize 1 with two SIMs drops the second.
        List<String> list = Collections.nCopies(requiredSize == null ? simNumbers.size() : requiredSize, "");
        String[] deviceSims = list.toArray(new String[]{});
        for (int i = 0; i < deviceSims.length && i < simNumbers.size(); i++)
        {
            deviceSims[i] = simNumbers.get(i);
            // A null number from the platform stays null and does not become an empty string.
            if (deviceSims[i] != null)
            {
                deviceSims[i] = deviceSims[i].replaceAll("[^\\d]", "");
            }
        }

        return deviceSims;

    }

    public static String getDeviceSim2(Context con)
    {
        return null;
    }

}
