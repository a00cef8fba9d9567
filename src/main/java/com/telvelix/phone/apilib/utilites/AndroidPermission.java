package com.telvelix.phone.apilib.utilites;

import android.content.Context;

import com.telvelix.phone.R;

import java.util.HashMap;

/**
 * Android permissions needed by the app
 */

public class AndroidPermission {

    public static String LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    public static String READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;
    public static String READ_EXTERNAL_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String WRITE_EXTERNAL_STOAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public String READ_CONTACTS = android.Manifest.permission.READ_CONTACTS;

    /**
     * Only the four permissions put into myHumanMap have a name; any other, READ_CONTACTS
     * included, falls back to the permission string itself.
     */
    public static String humanName(Context c, String perm) {Integer name = myHumanMap.get(perm); return name == null ? perm : c.getString(name);}

    /**
     * Read by humanName, so each permission that can reach it needs an entry here.
     */
    public static HashMap<String,Integer> myHumanMap = new HashMap<>(5);
    static {
        myHumanMap.put(LOCATION, R.string.permission_location_name);
        myHumanMap.put(READ_PHONE_STATE, R.string.permission_phone_name);
        myHumanMap.put(READ_EXTERNAL_STORAGE,R.string.permission_storage_name);
        // Read and write storage share one display name, so both show the same text to the user.
        myHumanMap.put(WRITE_EXTERNAL_STOAGE,R.string.permission_storage_name);
    }
}
