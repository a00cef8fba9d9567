/*
 * Gives callers the shared requester and helper, and builds commands of a requested class.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public interface CommandFactory {
    <_Requester_ extends NetRequester> _Requester_ getRequester();

    <_Helper_ extends CentralizedCommandHelper> _Helper_ getHelper();

    <_TYPE_ extends TypedBaseCentralizedCommand> _TYPE_ create(Class<_TYPE_> classT);

}
