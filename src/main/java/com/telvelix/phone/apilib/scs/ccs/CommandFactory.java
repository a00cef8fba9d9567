/*
 * Declares creation of typed commands by class, plus typed access to a helper and a net requester.
 */
package com.telvelix.phone.apilib.scs.ccs;

public interface CommandFactory {
    <T extends TypedBaseCentralizedCommand> T create(Class<T> commandClass);
    <T extends CentralizedCommandHelper> T getHelper();
    <T extends NetRequester> T getRequester();
}
