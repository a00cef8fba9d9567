/*
 * Declares an abstract, self-typed implementation of the command-helper interface that adds only a
 * no-argument constructor.
 */
package com.telvelix.phone.apilib.scs.ccs;

public abstract class AbDerivedCentralizedCommandHelper<_DERIVED_ extends AbDerivedCentralizedCommandHelper>
implements CentralizedCommandHelper {

	public AbDerivedCentralizedCommandHelper() {
	}

}
