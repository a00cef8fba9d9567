/*
 * Extends VpnPresenter with one constructor taking a ResourcesUtils; it adds no fields or methods.
 */
package com.telvelix.phone.apilib.ui.io;

import com.telvelix.phone.apilib.ui.presenter.VpnPresenter;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;

public class VpnPresenterIO extends VpnPresenter {
    public VpnPresenterIO(ResourcesUtils resourcesUtils) {
    }


}
