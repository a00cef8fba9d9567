package com.galvilio.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvilio.utilities.logger.Logger;

import java.util.UUID;

import net.grandcentrix.tray.TrayPreferences;
import org.apache.commons.lang3.StringUtils;
import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * Manages client information (persistents ID's for subscriber, customer, install, and environment)
 */
public class ClientInfoManager {
    private static final String TAG = ClientInfoManager.class.getName();

    private static final int VERSION = 1;

    private static final int CUSTOMER_ID_MAX_LENGTH = 64;
    private static final int INSTALL_ID_MAX_LENGTH = 64;
    private static final int SUBSCRIBER_ID_MAX_LENGTH = 64;
    private static final int ENVIRONMENT_MAX_LENGTH = 32;

    private static final String CUSTOMER_ID_SHARED_PREFS_KEY = "galvilioCustomerID";
    private static final String INSTALL_ID_SHARED_PREFS_KEY = "galvilioInstallID";
    private static final String ENVIRONMENT_SHARED_PREFS_KEY = "galvilioEnvironment";
    private static final String SUBSCRIBER_ID_SHARED_PREFS_KEY = "galvilioSubscriberID";

    private static final String DEVICE_MODEL = Build.MANUFACTURER + " " + Build.MODEL;
    private static final String OS_FAMILY = "Android";

    private boolean migrateFromOldSharedPrefs = false;

    private final TrayPreferences prefs;

    /**
     * ClientInfoManager constructor. Creates a new ClientInfoManager and generates a unique
     * installation ID if one did not previously exist
     * @param context Application context
     */
    public ClientInfoManager(Context context) {
        // onCreate runs only when this storage is first created, which is what flags the one-time
        // migration below.
        prefs = new TrayPreferences(context, ClientInfoManager.class.getName(), VERSION, TrayStorage.Type.DEVICE) {
            @Override
            public void onCreate(int initialVersion) {
                super.onCreate(initialVersion);
                migrateFromOldSharedPrefs = true;
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                super.onUpgrade(oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
                super.onDowngrade(oldVersion, newVersion);
            }
        };

        // The old values are copied only on first creation; null old values are skipped by
        // setPrefsString, so nothing absent is written.
        if (migrateFromOldSharedPrefs) {
            SharedPreferences inst = context.getSharedPreferences("com.galvilio_installData", Context.MODE_PRIVATE);

            setPrefsString("Customer ID", CUSTOMER_ID_SHARED_PREFS_KEY, inst.getString(CUSTOMER_ID_SHARED_PREFS_KEY, null), CUSTOMER_ID_MAX_LENGTH);
            setPrefsString("Install ID", INSTALL_ID_SHARED_PREFS_KEY, inst.getString(INSTALL_ID_SHARED_PREFS_KEY, null), INSTALL_ID_MAX_LENGTH);
            setPrefsString("Environment", ENVIRONMENT_SHARED_PREFS_KEY, inst.getString(ENVIRONMENT_SHARED_PREFS_KEY, null), ENVIRONMENT_MAX_LENGTH);

            SharedPreferences subId = context.getSharedPreferences("com.galvilio_subscriberID", Context.MODE_PRIVATE);

            setPrefsString("Subscriber ID", SUBSCRIBER_ID_SHARED_PREFS_KEY, subId.getString(SUBSCRIBER_ID_SHARED_PREFS_KEY, null), SUBSCRIBER_ID_MAX_LENGTH);
        }

        // Locking on the class keeps two instances created at once from each generating and saving
        // a different install ID.
        synchronized (ClientInfoManager.class) {
            // An install ID carried over by the migration is kept; a new UUID is made only when
            // none exists.
            if (getPrefsString(INSTALL_ID_SHARED_PREFS_KEY) == null) {
                // Generate an install ID (if one doesn't exist already) and save it
                setPrefsString("Install ID", INSTALL_ID_SHARED_PREFS_KEY, UUID.randomUUID().toString(), INSTALL_ID_MAX_LENGTH);
            }
        }
    }

    /**
     * Set subscriber ID
     *
     * @param value The new subscriber ID
     */
    public void setSubscriberId(String value) {
        Logger.d(TAG, "Setting subscriber ID to " + value);

        setPrefsString("Subscriber ID", SUBSCRIBER_ID_SHARED_PREFS_KEY, value, SUBSCRIBER_ID_MAX_LENGTH);
    }

    /**
     * @return String representation of the subscriber ID
     */
    public String getSubscriberId() {
        return getPrefsString(SUBSCRIBER_ID_SHARED_PREFS_KEY);
    }

    /**
     * Set environment string
     *
     * @param value The new environment
     */
    public void setEnvironment(String value) {
        Logger.d(TAG, "Setting environment to " + value);

        setPrefsString("Environment", ENVIRONMENT_SHARED_PREFS_KEY, value, ENVIRONMENT_MAX_LENGTH);
    }

    /**
     * @return String representation of the environment
     */
    public String getEnvironment() {
        return getPrefsString(ENVIRONMENT_SHARED_PREFS_KEY);
    }

    /**
     * Set customer ID
     *
     * @param value The new customer ID
     */
    public void setCustomerId(String value) {
        Logger.d(TAG, "Setting customer ID to " + value);

        setPrefsString("Customer ID", CUSTOMER_ID_SHARED_PREFS_KEY, value, CUSTOMER_ID_MAX_LENGTH);
    }

    /**
     * @return String representation of the customer ID
     */
    public String getCustomerId() {
        return getPrefsString(CUSTOMER_ID_SHARED_PREFS_KEY);
    }

    /**
     * @return String representation of the install ID
     */
    public String getInstallId() {
        return getPrefsString(INSTALL_ID_SHARED_PREFS_KEY);
    }

    /**
     * @return String representation of the device model
     */
    public String getDeviceModel() {
        return DEVICE_MODEL;
    }

    /**
     * @return String representation of the os family
     */
    public String getOsFamily() {
        return OS_FAMILY;
    }

    /**
     * Store a string in shared preferences
     * @param descrip Description of the value, used for logging
     * @param prefsKey The key of the string to store
     * @param value The new value of the string; null leaves the currently-stored string unchanged
     * @param maxLen Maximum allowed length of the value; longer values are truncated
     */
    private void setPrefsString(String descrip, String prefsKey, String value, int maxLen) {
        // A null value leaves the stored value unchanged, so none of the setters can clear a
        // value.
        if (value == null) {
            return;
        }

        // Longer values are truncated to maxLen, for example a 40-character environment is cut to
        // 32.
        if (value.length() > maxLen) {
            Logger.e(TAG, descrip + " '" + value + "' longer than max " + maxLen);

            value = StringUtils.truncate(value, maxLen);

            Logger.e(TAG, "Shortening " + descrip + " to " + value);
        }

        prefs.put(prefsKey, value);
    }

    /**
     * Get a string from shared preferences
     * @param prefsKey The key of the string to retrieve
     * @return The string associated with this key
     */
    private String getPrefsString(String prefsKey) {
        try {
            return prefs.getString(prefsKey);
        }
        catch (ItemNotFoundException x) {
            // A missing key is reported as null, which the install-ID check in the constructor
            // relies on.
            return null;
        }
    }

    @Override
    public String toString() {
        return "[Customer ID: " + getCustomerId() +
               "; Install ID: "  + getInstallId() +
               "; Subscriber ID: " + getSubscriberId() +
               "; Device Model: " + DEVICE_MODEL +
               "; OS Family: " + OS_FAMILY +
               "; Environment: " + getEnvironment() + "]";
    }
}
