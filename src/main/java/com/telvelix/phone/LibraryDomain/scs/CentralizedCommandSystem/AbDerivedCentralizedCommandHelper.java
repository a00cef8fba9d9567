/*
 * Empty abstract command helper base, generic over its own subclass.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public abstract class AbDerivedCentralizedCommandHelper<_DERIVED_ extends AbDerivedCentralizedCommandHelper<_DERIVED_>> implements CentralizedCommandHelper
{




}
