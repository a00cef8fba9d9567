/*
 * Single-method callback that receives an item together with an int index.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public interface Each<_T_>
{
	void each(_T_ item , int i);
}
