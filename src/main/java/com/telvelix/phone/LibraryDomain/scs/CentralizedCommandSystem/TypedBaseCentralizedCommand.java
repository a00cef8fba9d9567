/*
 * Adds only a self-typed parameter to BaseCentralizedCommand; both factories' create methods
 * accept these.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public abstract class TypedBaseCentralizedCommand<_TYPE_ extends TypedBaseCentralizedCommand>  extends BaseCentralizedCommand  {
}
