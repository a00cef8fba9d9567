/*
 * Pairs a key with its exchanger; DataExchangeCenter.put(entry) stores exactly these two values
 * and returns the same entry object.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public class DataExchangeCenterEntry
{
	private DataExchangeCenterKey myKey;
	private DataExchanger myData;
	private DataExchangeCenter myCenter;

	public DataExchangeCenterEntry(DataExchangeCenterKey k, DataExchanger v)
	{
		myKey = k;
		myData = v;
		myCenter = myCenter;
	}

	public DataExchangeCenter getCenter() { return myCenter;}
	public  DataExchanger getExchanger() {return myData;}
	public DataExchangeCenterKey getKey()
	{
		return myKey;
	}
}
