/*
 * Process-wide registry that maps keys to DataExchanger objects in one Hashtable reached through
 * singleton(). Callers pass either a DataExchangeCenterKey or any value, which genDefaultKey and
 * the put and get overloads wrap in a new DefaultDataExchangeCenterKey, so finding an entry
 * depends on that wrapper's equality. put stores or replaces, and getOrCreate builds an empty
 * DefaultDataExchanger on first use. clear removes entries, while clearData empties an exchanger's
 * data but keeps it registered, and the trigger methods fire an exchanger's callbacks.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.util.Hashtable;
import java.util.concurrent.Callable;

public class DataExchangeCenter
{

	public static DataExchangeCenter access(DataExchangeCenterFlags a)
	{
		return singleton();
	}
	/**
	 * Removes every key without stopping at a missing one, so present keys are removed even when
	 * the call throws. With keys a and b and only a stored, a is removed and b is added to the
	 * message; the call then throws when isErrorIfNotFound is true and returns false otherwise. An
	 * empty key array returns true.
	 */
	private <K> boolean clear( boolean isErrorIfNotFound, @NonNull K... keys) throws Resources.NotFoundException
	{
		boolean isProblem = false;
		StringBuilder b = new StringBuilder("Keys not found");
		for (K k: keys)
		{
			boolean isProblem2 = !clear(k);
			isProblem |= isProblem2;

			if ( isProblem2) {b.append(k.toString() + " ");}
		}
		if (isProblem && isErrorIfNotFound)
		{
			Resources.NotFoundException e = new Resources.NotFoundException( b.toString());
			throw e;
		}
		return !isProblem ;
	}

	private static DataExchangeCenter ourInstance = new DataExchangeCenter();
	/**
	 * Hashtable refuses null keys and values, so storing a null exchanger throws
	 * NullPointerException.
	 */
	private Hashtable<DataExchangeCenterKey,DataExchanger> myPrimaryExchanger = new Hashtable<>();
	private Hashtable<DataExchangeCenterKey,Hashtable<DataExchangeCenterKey, Callable<Pair<DataExchangeCenterKey, DataExchanger>>>> myListeners = new Hashtable<>();

	private Hashtable<DataExchangeCenterKey, Hashtable<DataExchangeCenterKey, Callable<Pair<DataExchangeCenterKey, DataExchanger>>>> getListenerTable()
	{
		return myListeners;
	}

	private Hashtable<DataExchangeCenterKey,DataExchanger> getPrimaryExchanger() {return myPrimaryExchanger;}

	public static DataExchangeCenter singleton() {
		return ourInstance;
	}

	public <K> void clear(@NonNull K... keys) throws Resources.NotFoundException
	{
		clear(true, keys);
	}
	public <K> boolean clear(@NonNull K key)
	{
		DataExchangeCenterKey k = genDefaultKey(key);
		DataExchanger v = getPrimaryExchanger().remove(k);

		return v != null;
	}

	/**
	 * Only the map is emptied; the exchangers and the callbacks enrolled on them are left as they
	 * were.
	 */
	public void clearAll()
	{
		getPrimaryExchanger().clear();
	}

	/**
	 * Attempts to clear any data on the exchanger
	 * returns false if the key does not exist in the center.
	 */
	public <K> boolean clearData(@NonNull K key)
	{
		DataExchanger e = get(key);
		if ( e == null)
		{
			return false;
		}
		e.clearData();
		return true;
	}
	/**
	 * Same loop as the private clear, but each key is emptied through clearData rather than
	 * removed.
	 */
	public <K> boolean clearData( boolean isErrorIfNotFound, @NonNull K... keys) throws Resources.NotFoundException
	{
		boolean isProblem = false;
		StringBuilder b = new StringBuilder("Keys not found");
		for (K k: keys)
		{
			boolean isProblem2 = !clearData(k);
			isProblem |= isProblem2;

			if ( isProblem2) {b.append(k.toString() + " ");}
		}
		if (isProblem && isErrorIfNotFound)
		{
			Resources.NotFoundException e = new Resources.NotFoundException( b.toString());
			throw e;
		}
		return !isProblem ;
	}

	public <K> boolean clearData( @NonNull K... keys)
	{
		return clearData(true, keys);
	}
	/**
	 * Never throws for a missing key and reports it only through a false result.
	 */
	public <K> boolean clearDataOptional( @NonNull K... keys)
	{
		return clearData(false, keys);
	}
	public <K> boolean clearOptional( @NonNull K... keys)
	{
		return clear(false, keys);
	}

	public <K> DataExchangeCenterKey genDefaultKey(K key)
	{
		DefaultDataExchangeCenterKey<K> k = new DefaultDataExchangeCenterKey<K>(key);
		return k;
	}
	public DataExchanger get(DataExchangeCenterKey k)
	{
		DataExchanger v = getPrimaryExchanger().get(k);
		return v;
	}

	public <K> DataExchanger get(K key)
	{
		DefaultDataExchangeCenterKey<K> k = new DefaultDataExchangeCenterKey<K>(key);
		DataExchanger v = getPrimaryExchanger().get((DataExchangeCenterKey)k);
		return v;
	}

	/**
	 * When the key is absent, the exchanger starts with empty Data, k.toString() as display name
	 * and the current stack trace as source name. If building it throws, the trace is printed and
	 * null is returned.
	 */
	public DataExchanger getOrCreate(DataExchangeCenterKey k)
	{
		DataExchanger v = null;

		if (getPrimaryExchanger().containsKey(k))
		{
			v = get(k);
		}
		else
		{
			try {
				String strace = Log.getStackTraceString(  new Exception());
				v = put( k, new DefaultDataExchanger(k.toString(), new Data(), strace)).getExchanger();
			} catch(Exception e) { 	e.printStackTrace();	}
		}


		return v;
	}
	public <K> DataExchanger getOrCreate(K key)
	{
		DataExchanger v = null;
		DataExchangeCenterKey k = genDefaultKey(key);
		if ( !getPrimaryExchanger().containsKey(k))
		{
			try {
				String strace = Log.getStackTraceString( new Exception());
				v = put( k, new DefaultDataExchanger(key.toString(), new Data(), strace)).getExchanger();
				Log.d("DataCenter", key + " created");
			} catch(Exception e) { 	e.printStackTrace();	}
		}
		else
		{
			v = get(k);
			Log.d("DataCenter", key.toString() + " got");
		}


		return v;
	}

	public <K> DataExchangeCenterEntry getOrCreateEntry(K key)
	{
		DataExchangeCenterKey k = genDefaultKey(key);

		DataExchanger v = getOrCreate(key);
		DataExchangeCenterEntry ret = new DataExchangeCenterEntry( k, v);

		return ret;
	}

	public DataExchangeCenterEntry put(DataExchangeCenterEntry src )
	{
		getPrimaryExchanger().put( src.getKey(), src.getExchanger());
		return src;
	}
	public <K> DataExchangeCenterEntry put(DataExchangeCenterKey k, DataExchanger v)
	{
		DataExchangeCenterEntry ret = put( new DataExchangeCenterEntry( k,v));
		return ret;
	}

	public <K> DataExchangeCenterEntry put(K key, Data data, String sourceName) throws Exception
	{
		DataExchangeCenterKey k = new DefaultDataExchangeCenterKey<K>(key);
		DataExchanger v = new DefaultDataExchanger(key.toString(), data, sourceName);
		DataExchangeCenterEntry e = new DataExchangeCenterEntry( k, v);
		DataExchangeCenterEntry ret = put(e.getKey(), e.getExchanger());
		return ret;
	}

	public <K> DataExchangeCenterEntry put(K key, DataExchanger v)
	{
		DataExchangeCenterKey k = new DefaultDataExchangeCenterKey<K>(key);

		DataExchangeCenterEntry e = new DataExchangeCenterEntry( k, v);
		put(e);
		return e;
	}
	/**
	 * Goes through getOrCreate, so triggering an unknown key registers an empty exchanger for it.
	 */
	public <K> boolean triggerIfValid( @NonNull K key )
	{
		boolean ret = getOrCreate(key).triggerIfValid();
		return ret;
	}
	public <K> boolean triggerIfValid( @NonNull K... key)
	{
		// Uses &= rather than a short-circuit test, so every key is triggered; for keys a and b
		// where a is not valid, b still fires and the result is false.
		boolean ret = true;
		for ( K k : key)
		{
			ret &= triggerIfValid(k);
		}

		return ret;
	}
	public <K> void triggerOrInvoke(@NonNull K key, @NonNull Runnable r)
	{
		if ( !triggerIfValid(key))
		{
			r.run();
		}
	}
}
