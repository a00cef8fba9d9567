/*
 * Defines a typed key-value store used by opening it, reading or writing values, erasing if
 * needed, then closing.
 */
package com.telvelix.phone.apilib.utilites;

import androidx.annotation.NonNull;

public interface PreferenceAdapterInterface {
    <T> void put(String prefKey, T value);
    <T>T get(String prefKey,  @NonNull T defaultValue);
    boolean open(boolean withRead, boolean withWrite);
    boolean close();
    boolean erase();
}
