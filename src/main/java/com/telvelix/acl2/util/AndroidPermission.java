/*
 * Holds the platform permission strings the app asks for and maps each to a string resource with
 * its user-facing name. The static block fills the map once when the class loads, and humanName
 * looks a permission up in it and resolves the resource through a Context.
 */
package com.telvelix.acl2.util;

import android.content.Context;

import com.telvelix.acl2.R;

import java.util.HashMap;

/**
 * Class that contains names for all needed permission used in this project
 */
public class AndroidPermission
{
    public static String CAMERA = "android.permission.CAMERA";
    public static String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static String LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static String MICROPHONE = "android.permission.RECORD_AUDIO";
    public static String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String USE_SIP = "android.permission.USE_SIP";
    public static String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static String WRITE_EXTERNAL_STOAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Several permissions share one label: READ_PHONE_STATE and USE_SIP both map to the phone
     * name, and the three contact permissions map to the contacts name.
     */
    public static HashMap<String, Integer> myHumanMap = new HashMap<String, Integer>(6);

    static
    {
        myHumanMap.put(LOCATION, R.string.permission_location_name);
        myHumanMap.put(READ_PHONE_STATE, R.string.permission_phone_name);
        myHumanMap.put(USE_SIP, R.string.permission_phone_name);
        myHumanMap.put(READ_EXTERNAL_STORAGE, R.string.permission_storage_name);
        myHumanMap.put(WRITE_EXTERNAL_STOAGE, R.string.permission_storage_name);
        myHumanMap.put(READ_CONTACTS, R.string.permission_contacts_name);
        myHumanMap.put(WRITE_CONTACTS, R.string.permission_contacts_name);
        myHumanMap.put(GET_ACCOUNTS, R.string.permission_contacts_name);
        myHumanMap.put(MICROPHONE, R.string.permission_microphone_name);
        myHumanMap.put(CAMERA, R.string.permission_camera_name);
    }

    /**
     * Returns the user readable name of the given permission
     */
    public static String humanName(Context context, String aPerm)
    {
        // aPerm must be a mapped key; for any other string get returns null, and unboxing it to
        // the resource id throws NullPointerException.
        return context.getString(myHumanMap.get(aPerm));
    }
}
