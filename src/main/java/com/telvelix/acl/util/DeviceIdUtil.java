/*
 * Reads device and SIM identifiers from the telephony services, falling back to the build serial
 * when the device id is empty. getDevicePhoneType feeds getDeviceId's choice of fallback.
 * getDeviceSims picks a legacy path or the subscription manager by API level and normalizes its
 * result to a fixed-length array of digit-only strings.
 */
package com.telvelix.acl.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telvelix.acl.model.PhoneRadioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceIdUtil {

    public static String getDeviceId(Context context){
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();

        // A non-empty first read is returned at once, without logging.
        if(TextUtils.isEmpty(deviceId)) {
            // Any phone type other than CDMA falls straight back to the build serial.
            if(getDevicePhoneType(context) != PhoneRadioType.PHONE_TYPE_CDMA) {
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = Build.SERIAL;
                }
            } else {
                try {
                    // On CDMA the id is read a second time after a 3 second pause on the calling
                    // thread. If it is still empty, or the sleep is interrupted, the code below
                    // falls back to the build serial.
                    Thread.sleep(3000);
                    deviceId = telephonyManager.getDeviceId();

                    if(!TextUtils.isEmpty(deviceId)) {
                        return deviceId;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Build.SERIAL;
            }
            Log.i("ACL:DeviceIdUtil",String.format("deviceId = %s ",deviceId));
        }

        return deviceId;
    }

    public static String getDeviceSim(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceSim = telephonyManager.getSimSerialNumber();

        Log.i("ACL:DeviceIdUtil",String.format("deviceSim = %s ",deviceSim));

        // Keeps only digits, so "8901A23" becomes "890123"; null stays null.
        return deviceSim != null? deviceSim.replaceAll("[^\\d]", ""):null;
    }

    public static PhoneRadioType getDevicePhoneType(Context context){
        PhoneRadioType phoneRadioType =  PhoneRadioType.PHONE_TYPE_NONE;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int deviceType = telephonyManager.getPhoneType();

        // NONE, and any value not listed, leaves PHONE_TYPE_NONE.
        switch (deviceType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneRadioType =  PhoneRadioType.PHONE_TYPE_CDMA;
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_GSM;
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneRadioType = PhoneRadioType.PHONE_TYPE_SIP;
                break;
            default:
                break;
        }

        Log.i("ACL:DeviceIdUtil",String.format("phoneRadioType = %s ",phoneRadioType.name()));
        return phoneRadioType;
    }


    public static String getDeviceSim2(Context context){
        return null;
    }

    public static String[] getDeviceSims(Context context, Integer sim_result_length){
        List<String> device_sims =  new ArrayList<String>();

        // Below API 22 the identifiers come from TelephonyInfo or the single SIM serial; from 22
        // on they are the ICC ids of the active subscriptions.
        if(Build.VERSION.SDK_INT < 22) {

            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
            if (!telephonyInfo.isDualSIM()) {
                TelephonyManager tele_manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tele_manager != null && tele_manager.hasIccCard()) {
                    device_sims.add(tele_manager.getSimSerialNumber());
                }
            } else {
                try {
                    // If the second read throws after the first succeeds, the first value stays in
                    // the list and the SIM serial is appended after it.
                    device_sims.add(telephonyInfo.getImsiSIM1());
                    device_sims.add(telephonyInfo.getImsiSIM2());
                } catch (Exception e) {
                    TelephonyManager tele_manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tele_manager != null && tele_manager.hasIccCard()) {
                        device_sims.add(tele_manager.getSimSerialNumber());
                    }
                }
            }
        } else {
            SubscriptionManager manager = SubscriptionManager.from(context);
            List<SubscriptionInfo> list = manager.getActiveSubscriptionInfoList();
            // A null subscription list is treated as no SIMs.
            if (list == null) {
                list = Collections.emptyList();
            }

            for (SubscriptionInfo info : list) {
                device_sims.add(info.getIccId());
            }
        }

        // adding empty string if the device has less no. of sim than the desired no. of sims
        String[] sims = Collections.nCopies(sim_result_length==null?device_sims.size():sim_result_length, "").toArray(new String[]{});
        for(int i=0;i<sims.length && i < device_sims.size();i++){
            sims[i]=device_sims.get(i);

            // Remove all characters that is not a digit
            if(sims[i]!=null)
                sims[i] = sims[i].replaceAll("[^\\d]", "");
        }
        return sims;
    }

    /**
     * Returns the version name from the app's manifest.
     * @return the "X.Y.Z". If it cannot be read, null is returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // Flag 0 requests no extra package details; only the version name is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Also null when the manifest declares no version name.
        return versionName;
    }
    public static String getDeviceSerial(){
        String serial = Build.SERIAL;
        Log.i("myfp",String.format("serial = %s ",serial));
        return serial;
    }
}
