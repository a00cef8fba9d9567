/*
 * Implements PreferenceAdapterInterface over one private SharedPreferences file named by fileKey.
 * open() must come first: before it, get() returns null and put() does nothing. Writes are
 * gathered in one editor and reach storage only when close() applies it. Opening without write
 * access leaves no editor, so put(), erase() and close() do nothing.
 */
package com.telvelix.phone.apilib.utilites;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PreferencesAdapter implements PreferenceAdapterInterface {
    public Context myContext;
    public String myFileKey;
    public SharedPreferences myReader;
    public SharedPreferences.Editor myWriter;

    public PreferencesAdapter(Context context, String fileKey) {
        myContext = context;
        myFileKey = fileKey;
    }

    /**
     * The runtime class of defaultValue picks the typed getter, e.g. get("count", 0) calls getInt.
     * Only Boolean, String, Float, Integer and Long are handled, and anything else throws
     * ClassCastException.
     */
    @Override
    public <T> T get(String prefKey,  @NonNull T defaultValue) {
                @SuppressWarnings("unchecked")
        T aReturn = null;
        // Returns null, not defaultValue, when open() has not been called.
        if (myReader == null) return null;
        if (defaultValue.getClass().equals(Boolean.class))//boolean
            aReturn = (T) Boolean.valueOf(myReader.getBoolean(prefKey, (Boolean) defaultValue));
        else if (defaultValue.getClass().equals(String.class))
            aReturn = (T) myReader.getString(prefKey, (String) defaultValue);
        else if (defaultValue.getClass().equals(Float.class))
            aReturn = (T) Float.valueOf(myReader.getFloat(prefKey, (Float) defaultValue));
        else if (defaultValue.getClass().equals(Integer.class))
            aReturn = (T) Integer.valueOf(myReader.getInt(prefKey, (Integer) defaultValue));
        else if (defaultValue.getClass().equals(Long.class))
            aReturn = (T) Long.valueOf(myReader.getLong(prefKey, (Long) defaultValue));
        else
            throw new ClassCastException("unsupported type");

        return aReturn;
    }

    @Override
    public <T> void put(String prefKey, T value) throws ClassCastException {
        if (myWriter == null) return;
        // A null value throws NullPointerException at getClass(); types follow the same five cases
        // as get().
        if (value.getClass().equals(Boolean.class))
            myWriter.putBoolean(prefKey, (Boolean) value);
        else if (value.getClass().equals(String.class))
            myWriter.putString(prefKey, (String) value);
        else if (value.getClass().equals(Float.class))
            myWriter.putFloat(prefKey, (Float) value);
        else if (value.getClass().equals(Integer.class))
            myWriter.putInt(prefKey, (Integer) value);
        else if (value.getClass().equals(Long.class))
            myWriter.putLong(prefKey, (Long) value);
        else
            throw new ClassCastException("unsupported type");
    }

    @Override
    public boolean open(boolean withRead, boolean withWrite) {
        // The reader is fetched whatever withRead says, so reads always work after open().
        myReader = myContext.getSharedPreferences(myFileKey, Context.MODE_PRIVATE);

        if (withWrite)
            myWriter = myReader.edit();

        return true;
    }

    @Override
    public boolean close() {
        if (myWriter != null) {
            // apply() writes in the background; the editor stays set, so later puts go through it
            // and need another close().
            myWriter.apply();
            return true;
        } else
            return false;
    }

    @Override
    public boolean erase() {
        if (myWriter != null) {
            // The clearing takes effect only when close() applies the editor.
            myWriter.clear();
            return true;
        } else
            return false;
    }
}
