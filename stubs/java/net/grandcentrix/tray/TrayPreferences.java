// Stand-in for net.grandcentrix.tray (Tray preferences library, not served by Maven Central):
// only the members com.galvilio calls, backed by the app's SharedPreferences (one file per module).
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * A versioned preference module: on construction the stored version is compared with the given
 * one, and onCreate / onUpgrade / onDowngrade are called as with a database.
 */
public class TrayPreferences {
    private static final String VERSION_KEY = "tray.version";

    private final SharedPreferences prefs;

    public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
        // DEVICE and USER differ only in the file name, and the file is not shared across
        // processes as Tray's storage is.
        prefs = context.getSharedPreferences("tray." + type.name().toLowerCase() + "." + module,
                Context.MODE_PRIVATE);

        final int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(version);
        } else if (stored < version) {
            onUpgrade(stored, version);
        } else if (stored > version) {
            onDowngrade(stored, version);
        }
        if (stored != version) {
            prefs.edit().putInt(VERSION_KEY, version).commit();
        }
    }

    /** Called when the module is created for the first time. */
    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    protected void onDowngrade(int oldVersion, int newVersion) {
    }

    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, long value) {
        return prefs.edit().putString(key, Long.toString(value)).commit();
    }

    public String getString(String key) throws ItemNotFoundException {
        if (!prefs.contains(key)) {
            throw new ItemNotFoundException("Item not found: " + key);
        }
        return prefs.getString(key, null);
    }

    public long getLong(String key, long defaultValue) {
        final String value = prefs.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
