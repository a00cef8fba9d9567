/*
 * Builds commands by reflection and injects one shared requester and helper, like the untyped
 * factory. It keeps them under the class's own type parameters, so the getters return them without
 * a cast.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public class TypedCommandFactory<_Helper_ extends CentralizedCommandHelper , _Requester_ extends NetRequester>  implements CommandFactory  {
    public _Requester_ myNetRequester;

    public _Helper_ myHelper;

    public TypedCommandFactory( _Helper_ helper,  _Requester_ requester) {
        myHelper = helper;
        myNetRequester = requester;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <_TYPE_ extends TypedBaseCentralizedCommand> _TYPE_ create(Class<_TYPE_> classT) {
        _TYPE_ result = null;

        try {
            // A class without an accessible no-argument constructor, or a failing setter, is
            // printed and yields null or a partly set command.
            result = classT.newInstance();

            result.setNetRequester(myNetRequester);
            result.setHelper(myHelper);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public _Requester_ getRequester() {
        return myNetRequester;
    }

    @SuppressWarnings("unchecked")
    @Override
    public _Helper_ getHelper() {
        return myHelper;
    }
}
