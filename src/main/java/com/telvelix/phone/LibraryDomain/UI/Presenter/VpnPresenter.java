package com.telvelix.phone.LibraryDomain.UI.Presenter;

/**
 * Holds no state or behaviour.
 */
public class VpnPresenter {

}
