/*
 * Builds commands by reflection and hands each one the requester and helper given at construction,
 * so every command made by one factory shares the same pair. getRequester and getHelper cast to
 * whatever type the caller asks for.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class DefaultCommandFactory implements CommandFactory  {
    public NetRequester  myNetRequester;
    public CentralizedCommandHelper myHelper;

    public DefaultCommandFactory(CentralizedCommandHelper helper, NetRequester requester) {
        myHelper = helper;
        myNetRequester = requester;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <_TYPE_ extends TypedBaseCentralizedCommand> _TYPE_ create(Class<_TYPE_> classT) {
        _TYPE_ result = null;

        try {
            // newInstance needs an accessible no-argument constructor. Any failure here or in the
            // setters is printed, and create then returns null or a partly set command.
            result = classT.newInstance();

            result.setNetRequester(myNetRequester);
            result.setHelper(myHelper);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public <_Requester_ extends NetRequester> _Requester_ getRequester() {
        return (_Requester_) myNetRequester;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <_Helper_ extends CentralizedCommandHelper> _Helper_ getHelper() {
        return (_Helper_) myHelper;
    }
}
