/*
 * Extends VpnPresenter with a constructor that takes a ResourcesUtils; the constructor body stores
 * nothing and adds no behaviour.
 */
package com.telvelix.phone.LibraryDomain.UI.IO;

import com.telvelix.phone.LibraryDomain.UI.Presenter.VpnPresenter;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;

public class VpnPresenterIO extends VpnPresenter{

    public VpnPresenterIO(final ResourcesUtils resourcesUtils)
    {
    }

}
