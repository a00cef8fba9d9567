/*
 * Concrete key that wraps any value; genDefaultKey and the value-taking overloads create it.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

public class DefaultDataExchangeCenterKey<_KEY_TYPE_>
	extends AbDerivedDataExchangeCenterKey<DefaultDataExchangeCenterKey, _KEY_TYPE_>
{
	public DefaultDataExchangeCenterKey(_KEY_TYPE_ value) {
		super(value);
	}
}
