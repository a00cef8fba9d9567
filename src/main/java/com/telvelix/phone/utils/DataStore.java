package com.telvelix.phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.telvelix.phone.FpopApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's typed key-value store. Values are kept in memory and saved as JSON (with their class
 * name) in shared preferences. The "longer saved" store holds values that survive a wipe of the
 * normal store (GUID, install referrer).
 */
public class DataStore {

    /**
     * Each constant's name() is the preference key its value is saved under, so renaming a
     * constant leaves values saved under the old name unread.
     */
    public enum Key {
        ACCOUNT_INFO,
        APP_VERSION,
        BLOCK_INCOMING_ANONYMOUS_CALLS_DISABLED(Boolean.FALSE),
        BRAND,
        CAMERA_PERMISSION_COUNTER(0),
        CONTACT_PERMISSION_COUNTER(0),
        DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED(Boolean.FALSE),
        DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT(Boolean.FALSE),
        DOZE_MODE_REQUEST_COUNTER(0),
        DOZE_MODE_REQUEST_DATE(0L),
        ENHANCED_NOTIFICATIONS_1,
        ENHANCED_NOTIFICATIONS_2,
        ENHANCED_NOTIFICATIONS_3,
        ENHANCED_NOTIFICATIONS_4,
        ENHANCED_NOTIFICATIONS_5,
        ENHANCED_NOTIFICATIONS_6,
        ENHANCED_NOTIFICATIONS_7,
        ENHANCED_NOTIFICATIONS_8,
        ENHANCED_NOTIFICATIONS_9,
        ENHANCED_NOTIFICATIONS_10,
        FORWARDING(Boolean.FALSE),
        GUID,
        HAS_PREMIUM_VOICE_PLAN(Boolean.FALSE),
        HIDE_PV_DIALOG,
        IS_PUSH_REGISTERED(Boolean.FALSE),
        LAST_CHECK,
        LAST_KNOWN_SIGNAL_STRENGTH,
        MESSAGES_CLOUD_SYNCED(Boolean.FALSE),
        MICROPHONE_PERMISSION_COUNTER(0),
        MIGRATED_DEVICE(Boolean.FALSE),
        NOTIFICATION_LISTENER(Boolean.TRUE),
        NOTIFICATION_LISTENER_RATE(300L),
        PHONE_PERMISSION_COUNTER(0),
        PLAN_BUNDLE,
        PREMIUM_VOICE_MINUTES,
        PREMIUM_VOICE_THRESHOLD,
        PROCESS_OUTGOING_CALLS_PERMISSION_COUNTER(0),
        PROMO_OFFER_DEFAULT,
        // "PROMO_OFFER_" + ProductGroup.name(), built with valueOf
        PROMO_OFFER_VOICEMAIL,
        PROMO_OFFER_PREMIUM_VOICE,
        PROMO_OFFER_INTERNATIONAL_PHONE_PLAN,
        PROMO_OFFER_MULTIMEDIA_MESSAGING,
        PROMO_SYNC_STATE(0),
        PUSH_TOKEN,
        READ_CALL_LOG_PERMISSION_COUNTER(0),
        REFERRER_STRING,
        REFRESH_AFTER_VVM_INSTALL(Boolean.FALSE),
        REGISTRATION_STATE,
        REMIND_ME_LATER_DATE,
        REMIND_ME_LATER_VERSION,
        RESTART_LINPHONE_SERVICE(Boolean.FALSE),
        SCREEN_HEIGHT(0),
        SCREEN_WIDTH(0),
        SIP_CONFIG,
        SKIPPED_VERSION,
        STARTING_PHONE_CALL(Boolean.FALSE),
        STORAGE_PERMISSION_COUNTER(0),
        TELVELIX_SIM_ICCID,
        TELVELIX_SIM_PROVIDER,
        TELVELIX_SIM_SLOT,
        TEMP_HAS_MMS(Boolean.FALSE),
        TEMP_HAS_PREMIUM_VOICE(Boolean.FALSE),
        TEMP_HAS_VVM(Boolean.FALSE),
        TEMP_PREMIUM_VOICE_MINUTES(0L),
        USE_PV_FOR_INCOMING_CALLS(Boolean.FALSE),
        WIDGET_COUNTER(0),
        WRITE_CALL_LOG_PERMISSION_COUNTER(0);

        /** What get(key) gives while nothing is stored: false, 0 or a rate for flags and counters, else null. */
        private final Object defaultValue;

        Key() {
            this(null);
        }

        Key(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private static final String STORE = "DataStore";
    private static final String LONGER_STORE = "DataStoreLongerSaved";

    /**
     * Unknown JSON properties are ignored, so a saved value still reads after its class loses a
     * field; a bean with no properties is written as {} instead of throwing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * Read-through caches. Once a key is here, read never looks at the preferences again, and put
     * with null removes the entry, so a present key never maps to null.
     */
    private static final Map<Key, Object> values = new HashMap<>();
    private static final Map<Key, Object> longerValues = new HashMap<>();
    // the context the in-memory values belong to: a new application starts with what it has saved
    private static Context valuesContext;

    /**
     * Falls back to the key's own default when nothing is stored or the stored entry can't be
     * read. For example, CAMERA_PERMISSION_COUNTER gives 0 and PUSH_TOKEN gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Key key) {
        // T comes from the caller's context, so a type mismatch surfaces as a ClassCastException
        // at the caller, not here.
        T value = read(key, false);
        return value == null ? (T) key.defaultValue : value;
    }

    /**
     * The given default replaces the key's default, even when the key has one.
     */
    public static <T> T get(Key key, T defaultValue) {
        T value = read(key, false);
        return value == null ? defaultValue : value;
    }

    /**
     * No key default applies here: the result is null when nothing is stored.
     */
    public static <T> T getFromLongerSavedDataStore(Key key) {
        return read(key, true);
    }

    public static void put(Key key, Object value) {
        put(key, value, false);
    }

    public static void put(Key key, Object value, boolean longerSaved) {
        // A null value deletes the key, so put(key, null, longerSaved) is the same as removing it.
        if (value == null) {
            remove(key, longerSaved);
            return;
        }
        synchronized (DataStore.class) {
            // prefs() must run before the map is touched, because it may clear the maps when the
            // application context changed; that clearing would otherwise drop the value just put.
            SharedPreferences prefs = prefs(longerSaved);
            (longerSaved ? longerValues : values).put(key, value);
            // Without a context the value lives only in memory and is dropped when a context
            // appears.
            if (prefs != null) {
                try {
                    // Saved as the class name, a newline, then JSON; for example, Integer 3 is
                    // saved as "java.lang.Integer\n3". read needs the class name to rebuild the
                    // type, so moving or renaming a stored class makes old entries unreadable.
                    // commit() writes synchronously, under the lock.
                    prefs.edit().putString(key.name(), value.getClass().getName() + "\n"
                            + MAPPER.writeValueAsString(value)).commit();
                } catch (Exception e) {
                    // The in-memory map already holds the value, so it is served until the process
                    // ends even though it was not saved.
                    Log.e("DataStore", "Could not save " + key, e);
                }
            }
        }
    }

    /**
     * Touches only the normal store; longer saved keys go through put(key, null, true).
     */
    public static void delete(Key key) {
        remove(key, false);
    }

    /**
     * Clears the normal store; the longer saved store too when includingLongerSaved is true.
     */
    public static void wipeDataStore(boolean includingLongerSaved) {
        synchronized (DataStore.class) {
            // Fetched first for the same reason as in put: prefs() may clear the maps.
            SharedPreferences prefs = prefs(false);
            values.clear();
            if (prefs != null) {
                prefs.edit().clear().commit();
            }
            if (includingLongerSaved) {
                longerValues.clear();
                prefs = prefs(true);
                if (prefs != null) {
                    prefs.edit().clear().commit();
                }
            }
        }
    }

    private static void remove(Key key, boolean longerSaved) {
        synchronized (DataStore.class) {
            SharedPreferences prefs = prefs(longerSaved);
            (longerSaved ? longerValues : values).remove(key);
            if (prefs != null) {
                prefs.edit().remove(key.name()).commit();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Key key, boolean longerSaved) {
        synchronized (DataStore.class) {
            SharedPreferences prefs = prefs(longerSaved);
            Map<Key, Object> map = longerSaved ? longerValues : values;
            // Memory wins over the preferences, including after a failed save.
            if (map.containsKey(key)) {
                return (T) map.get(key);
            }
            // An entry without a newline, an unknown class or JSON that doesn't fit lands in the
            // catch. It is logged and read as null, and it is not cached, so every read retries
            // it.
            String stored = prefs == null ? null : prefs.getString(key.name(), null);
            if (stored == null) {
                return null;
            }
            try {
                int split = stored.indexOf('\n');
                Class<?> type = Class.forName(stored.substring(0, split));
                Object value = MAPPER.readValue(stored.substring(split + 1), type);
                map.put(key, value);
                return (T) value;
            } catch (Exception e) {
                Log.e("DataStore", "Could not read " + key, e);
                return null;
            }
        }
    }

    /**
     * The caches belong to one application context; a different context (including the first
     * non-null one) empties both maps before anything is read or written.
     */
    private static SharedPreferences prefs(boolean longerSaved) {
        Context context = FpopApp.getAppContext();
        if (context != valuesContext) {
            values.clear();
            longerValues.clear();
            valuesContext = context;
        }
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(longerSaved ? LONGER_STORE : STORE, Context.MODE_PRIVATE);
    }
}
