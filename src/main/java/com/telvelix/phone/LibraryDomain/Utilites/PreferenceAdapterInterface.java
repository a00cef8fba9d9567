package com.telvelix.phone.LibraryDomain.Utilites;

import android.support.annotation.NonNull;

/**
 * Typed key/value store: call open before get or put, and close to save changes.
 */
public interface PreferenceAdapterInterface {
    /**
     * Closes associated file
     * @return  returns true if successful
     */
    boolean close() ;

    /**
     * Erases associative preferences
     * @return true if successful
     */
    boolean erase();

    /**
     * Gets a saved preference
     * @param key saved preference property
     * @param defaultValue a default value to provide to the getter rendering the desired value, if not found.
     * @param <T> defaultValue's class
     * @return saved preference value
     */
    <T> T get(String key, @NonNull T defaultValue);

    /**
     * Attempts to open an associative file
     *
     * @param end not used
     * @param read also opens an editor for writing when true
     * @return true if successful
     */
    boolean open(boolean end,boolean read);

    /**
     * Adds an arbitrary value to a preference list
     *
     * @param key name of the value bound to the value in question
     * @param value value bound to the key
     * @param <T> value's class
     * @throws ClassCastException thrown when the class have not been found in the repertoire of handled data classes
     */
    <T> void put(String key, T value);
}
