/*
 * Maps six Android permission strings to string resource ids, so a permission can be shown to the
 * user under a readable name.
 */
package com.telvelix.acl.util;

import android.content.Context;

import com.telvelix.acl.R;

import java.util.HashMap;

public class AndroidPermission {

    public static String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static String WRITE_EXTERNAL_STOAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static String MICROPHONE = "android.permission.RECORD_AUDIO";

    static HashMap<String, Integer> myHumanMap = new HashMap<>(6);

    static{
        myHumanMap.put(LOCATION, R.string.permission_location_name);
        myHumanMap.put(READ_PHONE_STATE, R.string.permission_phone_name);
        myHumanMap.put(READ_EXTERNAL_STORAGE, R.string.permission_storage_name);
        // Both storage permissions share one display name.
        myHumanMap.put(WRITE_EXTERNAL_STOAGE, R.string.permission_storage_name);
        myHumanMap.put(READ_CONTACTS, R.string.permission_contacts_name);
        myHumanMap.put(MICROPHONE, R.string.permission_microphone_name);
    }

    public static String humanName(Context context, String permission){
        // Only the six mapped permissions work here. For any other string the lookup returns null,
        // and unboxing it to an int throws NullPointerException.
        return context.getString(myHumanMap.get(permission));
    }
}
