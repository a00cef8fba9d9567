/*
 * Stores and reads typed values in one named SharedPreferences file, supporting Boolean, String,
 * Float, Integer and Long. open must run first: it loads the file and, when its read flag is true,
 * also creates an editor. put and erase then queue changes on that editor, and close applies them.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferencesAdapter implements PreferenceAdapterInterface {
    @Override
    public boolean close() {
        // Returns false when open was never called, or was called with read false, because no
        // editor exists then.
        if (myWriter == null)
            return false;

        // apply writes in the background. The editor is kept, so more puts can follow and be
        // applied by another close.
        myWriter.apply();

        return true;
    }
    @Override
    public boolean erase(){
        if (myWriter == null)
            return false;
        // clear takes effect only at the next close, and SharedPreferences applies it before any
        // puts from the same editor.
        myWriter.clear();
        return true;
    }
    /**
     * Chooses the getter by the exact class of defaultValue, so any other type throws
     * ClassCastException. Before open it returns null rather than the default.
     */
    @Override
    public <T> T get(String name, @NonNull T defaultValue) {
        Object response=null;
        if (myReader != null) {

            if (defaultValue.getClass().equals(Boolean.class))
                response =  myReader.getBoolean(name,(Boolean) defaultValue);
            else if (defaultValue.getClass().equals(String.class))
                response = myReader.getString(name, (String) defaultValue);
            else if (defaultValue.getClass().equals(Float.class))
                response =  myReader.getFloat(name, (Float) defaultValue);
            else if (defaultValue.getClass().equals(Integer.class))
                response =  myReader.getInt(name, (Integer) defaultValue);
            else if (defaultValue.getClass().equals(Long.class))
                response =  myReader.getLong(name, (Long) defaultValue);
            else
                throw new ClassCastException("unsupported type");
        }

        return (T) response;
    }



    /**
     * The end flag is ignored, and the method returns true on every path.
     */
    @Override
    public boolean open(boolean end,boolean read) {
        myReader = myContext.getSharedPreferences(myFileKey,
                Context.MODE_PRIVATE);

        if (read)
            myWriter = myReader.edit();

        return true;
    }
    @Override
    public <T> void put(java.lang.String name, T var) throws ClassCastException {
        // Without an editor the value is dropped silently. A null value with an editor throws
        // NullPointerException from getClass below.
        if (myWriter == null)
            return ;

        if (var.getClass().equals(Boolean.class))
            myWriter.putBoolean(name,(Boolean) var);
        else if (var.getClass().equals(String.class))
            myWriter.putString(name, (String) var);
        else if (var.getClass().equals(Float.class))
            myWriter.putFloat(name, (Float) var);
        else if (var.getClass().equals(Integer.class))
            myWriter.putInt(name, (Integer) var);
        else if (var.getClass().equals(Long.class))
            myWriter.putLong(name, (Long) var);
        else
            throw new ClassCastException("unsupported type");
    }
    private Context myContext;

    private SharedPreferences.Editor myWriter;

    private SharedPreferences myReader;

    private String myFileKey;

    public PreferencesAdapter(Context context,String filekey){
        myContext = context;
        myFileKey = filekey;
    }
}
