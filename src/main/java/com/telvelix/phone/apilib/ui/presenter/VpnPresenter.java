/*
 * Declares an empty public class with no members; VpnPresenterIO extends it.
 */
package com.telvelix.phone.apilib.ui.presenter;

public class VpnPresenter {
}
