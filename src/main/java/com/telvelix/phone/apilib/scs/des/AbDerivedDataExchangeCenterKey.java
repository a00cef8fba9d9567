/*
 * Adds a self-type parameter to the key base; equality and hashing still come only from the
 * wrapped key.
 */
package com.telvelix.phone.apilib.scs.des;

public abstract class AbDerivedDataExchangeCenterKey<_DERIVED_TYPE_ extends AbDerivedDataExchangeCenterKey, _KEY_TYPE_> 
	extends AbDataExchangeCenterKey<_KEY_TYPE_>
	implements DataExchangeCenterKey
{
	
	public AbDerivedDataExchangeCenterKey(_KEY_TYPE_ pKey) {
		super(pKey);
	}
	
}
