/*
 * Immutable event handed to callbacks, holding the exchanger plus its previous and new Data.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public class DataExchangeModified
{
	private Data prev;
	private Data curr;
	private DataExchanger exchanger;
	public DataExchangeModified(DataExchanger e, Data a, Data b)
	{
		prev = a;
		curr = b;
		exchanger = e;
	}

	public DataExchanger getExchanger() {
		return exchanger;
	}

	public Data getNew()
	{
		return curr;
	}
	public Data getPrev()
	{
		return prev;
	}
	/**
	 * Throws NullPointerException when the new Data is null.
	 */
	public boolean noChange() { return getNew().equals(getPrev());}
}
