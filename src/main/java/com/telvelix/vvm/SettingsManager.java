/*
 * Wraps SharedPreferences so that each call names a preference file and a key, and every value is
 * a string. Each call opens the named file through the stored context and mode. Writes use
 * commit(), which blocks until the write finishes and reports success. The constants give the
 * status file name, its version values and the purchase keys that PaywallActivity stores and
 * reads.
 */
package com.telvelix.vvm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SettingsManager
{
    // generic Setting functions
    public boolean putSetting(String settings, String key, String value)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(settings, mode);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString(key, value);
        return myEditor.commit();
    }

    public String getSetting(String settings, String key)
    {
        // A missing key yields "", so callers can call equals on the result without a null check.
        return getSetting(settings, key, "");
    }

    public String getSetting(String settings, String key, String failure)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(settings, mode);
        return mySharedPreferences.getString(key, failure);
    }

    public Map<String,String> getSettings(String settings)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(settings, mode);
        // getAll() returns every entry, and the cast to String values is unchecked.
        Map<String,String> Value = (Map<String, String>) mySharedPreferences.getAll();
        return Value;
    }

    /**
     * Removes each key listed by getSettings and commits once. Any exception is caught and
     * ignored.
     */
    public void clearSettings(String settings)
    {
        try
        {
            SharedPreferences mySharedPreferences = context.getSharedPreferences(settings, mode);
            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            for (String key : this.getSettings(settings).keySet())
                myEditor.remove(key);
            myEditor.commit();
        }
        catch (Exception e)
        {
        }
    }

    // message_db_status values
    public static final String MESSAGE_DB_STATUS = "message_db_status";
    public static final String MESSAGE_DB_STATUS_VERSION_2 = "ver2";
    public static final String MESSAGE_DB_STATUS_VERSION_3 = "ver3";
    public static final String MESSAGE_DB_STATUS_VERSION_4 = "ver4";
    public static final String MESSAGE_DB_STATUS_VERSION_5 = "ver5";
    /**
     * Points to the newest status version, currently the same value as VERSION_5.
     */
    public static final String MESSAGE_DB_STATUS_RECENT = MESSAGE_DB_STATUS_VERSION_5;
    public static final String VVM_PURCHASE_URL = "vvm_purchase_url";
    public static final String VVM_PURCHASE_TYPE = "vvm_purchase_type";
    public static final String VVM_PURCHASE_TYPE_API_DIRECT = "API_DIRECT";
    public static final String VVM_PURCHASE_PARAMS = "vvm_purchase_params";
    /**
     * Key under which PaywallActivity stores the offer's "enabled" text; it is read as disabled
     * only when that text is "false".
     */
    public static final String VVM_PURCHASE_ENABLED = "enabled";

    //other shared_prefs settings
    public static final String GROUP_STATUS = "group_status";


    /**
     * MODE_PRIVATE keeps these files readable only by this app.
     */
    public int mode = Context.MODE_PRIVATE;
    /**
     * Set by the constructor; every method uses it to open preferences, so it must not be null.
     */
    public Context context = null;

    public SettingsManager(Context context)
    {
        this.context = context;
    }

}
