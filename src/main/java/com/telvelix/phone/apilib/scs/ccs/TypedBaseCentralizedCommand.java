package com.telvelix.phone.apilib.scs.ccs;

/**
 * Typed implementation of {@link BaseCentralizedCommand}
 * 
 * @param <_TYPE_>
 */
public abstract class TypedBaseCentralizedCommand<_TYPE_ extends TypedBaseCentralizedCommand> extends BaseCentralizedCommand {
	
}
