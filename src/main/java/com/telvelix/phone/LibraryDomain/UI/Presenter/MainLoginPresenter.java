/*
 * Declares a class whose only member is an empty nested interface, Exchanger.
 */
package com.telvelix.phone.LibraryDomain.UI.Presenter;

public class MainLoginPresenter {

    public interface Exchanger
    {
    }

}
