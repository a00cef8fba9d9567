/*
 * Keeps a process-wide table from keys to DataExchanger objects, so separate parts of an app can
 * share one exchanger by naming the same key. Callers pass any object as a key, and the generic
 * overloads wrap it in a DefaultDataExchangeCenterKey. Lookups therefore find a stored entry only
 * when that key class's equals and hashCode match the wrapper stored earlier. getOrCreate lazily
 * inserts an empty DefaultDataExchanger, and the trigger methods go through it, so triggering an
 * unknown key registers it. clear removes table entries, while clearData keeps the entry and
 * empties the exchanger's data.
 */
package com.telvelix.phone.apilib.scs.des;

import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Hashtable;
import java.util.concurrent.Callable;

public class DataExchangeCenter {
    /**
     * Shared instance returned by singleton and access; the constructor is public, so separately
     * built centers keep their own tables.
     */
    public static DataExchangeCenter ourInstance = new DataExchangeCenter();

    /**
     * Backing map; Hashtable rejects null keys and null values with NullPointerException, so every
     * put needs a non-null exchanger.
     */
    public Hashtable<DataExchangeCenterKey, DataExchanger> myPrimaryExchanger;
    public Hashtable<DataExchangeCenterKey,Hashtable<DataExchangeCenterKey,Callable<Pair<DataExchangeCenterKey,DataExchanger>>>> myListeners;

    public static DataExchangeCenter singleton() {
        return ourInstance;
    }

    public <K> DataExchangeCenterEntry put(K key, Data data,String SysNameSrc) throws Exception {
        // Uses key.toString() as the exchanger's display name. The call below resolves to the
        // DataExchangeCenterKey overload because getKey() has that static type, so the key is not
        // wrapped twice. Any exchanger already under an equal key is replaced, and callbacks
        // enrolled on it stay with the old object.
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(new DefaultDataExchangeCenterKey(key),new DefaultDataExchanger(key.toString(),data,SysNameSrc));
        return put(entry.getKey(),entry.getExchanger());
    }
    public <K> DataExchangeCenterEntry put(K key,DataExchanger exchanger) {
        // When K is statically a DataExchangeCenterKey, the more specific overload is chosen
        // instead; a key typed as Object is wrapped even if it already is a center key.
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(new DefaultDataExchangeCenterKey(key),exchanger);
        put(entry);
        return entry;
    }
    public <K> DataExchangeCenterEntry put(DataExchangeCenterKey key,DataExchanger exchanger) {
        return put(new DataExchangeCenterEntry(key,exchanger));
    }
    public DataExchangeCenterEntry put(DataExchangeCenterEntry entry) {
        getPrimaryExchanger().put(entry.getKey(),entry.getExchanger());
        return entry;
    }

    public <K> DataExchanger get(K key) {
        // A fresh wrapper is built for each lookup, so this finds an entry only through equality
        // of wrapper keys; it returns null when the key is absent.
        DefaultDataExchangeCenterKey exhCenterKey = new DefaultDataExchangeCenterKey(key);
        return getPrimaryExchanger().get(exhCenterKey);
    }
    public DataExchanger get(DataExchangeCenterKey key) {
        return getPrimaryExchanger().get(key);
    }

    public <K> DataExchanger getOrCreate(K key) {
        DataExchangeCenterKey dataExchangeCenterKey = genDefaultKey(key);
        DataExchanger dataExchanger = null;
        if (getPrimaryExchanger().containsKey(dataExchangeCenterKey)) {
            dataExchanger = get(dataExchangeCenterKey);
            key.toString();
        } else {
            dataExchanger = null;
            try {
                // The stack trace of a throwaway exception is stored as the source name, recording
                // where the exchanger was first created.
                String debugString = Log.getStackTraceString(new Exception());
                dataExchanger = put(dataExchangeCenterKey, new DefaultDataExchanger(key.toString(), new Data(), debugString)).getExchanger();
                String log = key + " created";
            } catch (Exception e) {
                // On failure the stack trace is printed and null is returned in place of an
                // exchanger.
                e.printStackTrace();
            }
        }
        return dataExchanger;
    }
    /**
     * Same as the generic version, but uses the given key as is, without wrapping it.
     */
    public DataExchanger getOrCreate(DataExchangeCenterKey key) {
        DataExchanger dataExchanger = null;
        if (getPrimaryExchanger().containsKey(key)) {
            dataExchanger = get(key);
        } else {
            try {
                String debugString = Log.getStackTraceString(new Exception());
                dataExchanger = put(key,new DefaultDataExchanger(key.toString(),new Data(),debugString)).getExchanger();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataExchanger;
    }

    /**
     * The returned entry is a new object pairing a freshly generated key with the stored
     * exchanger; the table keeps only key and exchanger, not this entry.
     */
    public <K> DataExchangeCenterEntry getOrCreateEntry(K key) {
        DataExchangeCenterKey centerKey = genDefaultKey(key);
        DataExchanger dataExchanger = getOrCreate(key);
        return new DataExchangeCenterEntry(centerKey,dataExchanger);
    }

    public DataExchangeCenter() {
        myPrimaryExchanger = new Hashtable<>();
        myListeners = new Hashtable<>();
    }

    private Hashtable<DataExchangeCenterKey, DataExchanger> getPrimaryExchanger() {
        return myPrimaryExchanger;
    }
    private Hashtable<DataExchangeCenterKey,Hashtable<DataExchangeCenterKey,Callable<Pair<DataExchangeCenterKey,DataExchanger>>>> getListenerTable() {
        return myListeners;
    }

    /**
     * The flags argument is not consulted; every call returns the current singleton.
     */
    public static DataExchangeCenter access(DataExchangeCenterFlags ignored) {
        return singleton();
    }

    /**
     * Uses &= rather than &&, so every key is triggered even after one fails; the result is true
     * only if all were valid, and no keys gives true.
     */
    public <K> boolean triggerIfValid(@NonNull K... keys) {
        boolean succ = true;
        for (K key : keys) {
            succ &= triggerIfValid(key);
        }
        return succ;
    }
    /**
     * The runnable runs only when triggerIfValid returns false for the key; a missing key is first
     * created empty.
     */
    public <K> void triggerOrInvoke(@NonNull K key,@NonNull Runnable runnable) {
        if (!triggerIfValid(key)) {
            runnable.run();
        }
    }
    public <K> boolean triggerIfValid(@NonNull K key) {
        // getOrCreate registers an empty exchanger when none exists, so this call leaves an entry
        // behind unless creation failed.
        DataExchanger dataExchanger = getOrCreate(key);
        return dataExchanger.triggerIfValid();
    }
    /**
     * Throws Resources.NotFoundException when any key was absent; the keys that were present are
     * still removed.
     */
    public <K> void clear(@NonNull K... keys) throws Resources.NotFoundException {
        clear(true,keys);
    }
    /**
     * Returns false instead of throwing when a key was missing.
     */
    public <K> boolean clearOptional(@NonNull K... keys) {
        return clear(false,keys);
    }
    public <K> boolean clearData(@NonNull K... keys) {
        return clearData(true,keys);
    }
    public <K> boolean clearDataOptional(@NonNull K... keys) {
        return clearData(false,keys);
    }
    public <K> DataExchangeCenterKey genDefaultKey(K key) {
        return new DefaultDataExchangeCenterKey(key);
    }
    public <K> boolean clear(@NonNull K key) {
        DataExchangeCenterKey exhKey = genDefaultKey(key);
        // True only when an entry existed and was removed.
        return getPrimaryExchanger().remove(exhKey) != null;
    }
    public void clearAll() {
        getPrimaryExchanger().clear();
    }
    // Internal
    private <K> boolean clear(boolean throwIfNotFound, @NonNull K... keys) throws Resources.NotFoundException {
        // All keys are processed before deciding to throw, so the message collects every missing
        // key, each key's toString appended after the prefix and followed by a space.
        StringBuilder sb = new StringBuilder("Keys not found");
        boolean success = true;
        for (K key : keys) {
            boolean successTmp = clear(key);
            if (!successTmp) sb.append(key.toString()).append(" ");
            success  &= successTmp;
        }
        if (!success) {
            if (throwIfNotFound) {
                throw new Resources.NotFoundException(sb.toString());
            }
        }
        return success;
    }
    /**
     * Same loop as the private clear, but each key's data is emptied rather than its entry
     * removed.
     */
    public <K> boolean clearData(boolean throwIfNotFound, @NonNull K... keys) throws Resources.NotFoundException {
        StringBuilder sb = new StringBuilder("Keys not found");
        boolean success = true;
        for (K key : keys) {
            boolean successTmp = clearData(key);
            if (!successTmp) sb.append(key.toString()).append(" ");
            success  &= successTmp;
        }
        if (!success) {
            if (throwIfNotFound) {
                throw new Resources.NotFoundException(sb.toString());
            }
        }
        return success;
    }
    public <K> boolean clearData(@NonNull K key) {
        // Uses get, not getOrCreate, so a missing key is reported as false and not created; an
        // existing entry and its callbacks stay registered.
        DataExchanger dataExchanger = get(key);
        if (dataExchanger != null) {
            dataExchanger.clearData();
            return true;
        }
        return false;
    }
}
