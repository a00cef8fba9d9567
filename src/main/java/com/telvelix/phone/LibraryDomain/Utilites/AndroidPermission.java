/*
 * Maps four Android permission strings to string-resource ids for display names, and humanName
 * turns a permission into that localized name for a given Context. Both storage permissions map to
 * the same name resource, so they read alike. READ_CONTACTS is an instance field and is not in the
 * map.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.Manifest;
import android.content.Context;

import com.telvelix.phone.R;

import java.util.HashMap;

public class AndroidPermission {

  public static String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
  public static String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
  public static String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
  public static String WRITE_EXTERNAL_STOAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  public String READ_CONTACTS = Manifest.permission.READ_CONTACTS;

  /**
   * Filled once by the static block when the class loads. Keys are permission strings and values
   * are R.string ids; lookups depend on these exact strings.
   */
  static HashMap<String, Integer> myHumanMap = new HashMap<>(5);
  
  static {
    myHumanMap.put(LOCATION, R.string.permission_location_name);
    myHumanMap.put(READ_PHONE_STATE, R.string.permission_phone_name);
    myHumanMap.put(READ_EXTERNAL_STORAGE, R.string.permission_storage_name);
    myHumanMap.put(WRITE_EXTERNAL_STOAGE, R.string.permission_storage_name);
  }

  public static String humanName(Context target, String aPerm) {
    // Only the four permissions put in the static block have a name; READ_CONTACTS and any other
    // string fall back to the permission string itself.
    Integer nameRes = myHumanMap.get(aPerm);
    if (nameRes == null) {
      return aPerm;
    }
    return target.getString(nameRes);
  }
}
