/*
 * Keeps an ordered list of keys into the shared DataExchangeCenter singleton, so list positions
 * resolve to exchangers stored there. Lookups go from index to key to centre; store registers new
 * data under a random UUID and appends its key, while unlinking edits only the list and never the
 * centre.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.util.ArrayList;
import java.util.UUID;

public class DataCenterAccessList
{
	ArrayList<DataExchangeCenterKey> myKeyList = new ArrayList<>();
	DataExchangeCenter myCenter = DataExchangeCenter.singleton();

	/**
	 * The copy gets its own list holding the same key objects, and both lists still resolve
	 * through the same centre.
	 */
	DataCenterAccessList copy()
	{
		DataCenterAccessList ret = new DataCenterAccessList();
		ret.myKeyList.addAll(myKeyList);
		return ret;
	}

	Data getData(int i)
	{
		DataExchanger e = getExchanger(i);
		// A key the centre lacks gives null rather than a NullPointerException.
		Data d = (e == null) ? null : e.get();
		return d;
	}

	DataExchanger getExchanger(int i)
	{
		DataExchangeCenterKey eckey = getKey(i);
		DataExchanger e = myCenter.get(eckey);
		return e;
	}

	DataExchangeCenterKey getKey(int i)
	{
		DataExchangeCenterKey k = myKeyList.get(i);
		return k;
	}

	int length()
	{
		return myKeyList.size();
	}

	/**
	 * Returns the new length, so the key just added sits at that value minus one; on an empty list
	 * link returns 1 and the key is at index 0.
	 */
	int link(DataExchangeCenterKey eckey)
	{
		myKeyList.add(eckey);
		return myKeyList.size();
	}

	DataExchangeCenterKey put(int index, DataExchangeCenterKey eckey)
	{
		DataExchangeCenterKey ret = myKeyList.set(index, eckey);
		return ret;
	}

	DataExchangeCenterEntry store(Data data)
	{
		DataExchangeCenterEntry ret = null;
		try {
			ret = myCenter.put(UUID.randomUUID(), data, "");
			myKeyList.add(ret.getKey());
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	DataExchangeCenterEntry store(DataExchanger exchange)
	{
		DataExchangeCenterEntry ret = null;
		try {
			ret = myCenter.put(UUID.randomUUID(), exchange);
			myKeyList.add(ret.getKey());
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	boolean unlink(DataExchangeCenterKey eckey)
	{
		boolean removed = myKeyList.remove(eckey);
		return removed;
	}
	void unlinkAll()
	{
		myKeyList.clear();
	}
}
