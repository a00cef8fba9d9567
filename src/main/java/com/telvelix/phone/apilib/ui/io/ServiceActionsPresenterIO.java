/*
 * Declares an empty public class whose only member is a no-argument constructor.
 */
package com.telvelix.phone.apilib.ui.io;

public class ServiceActionsPresenterIO {
    public ServiceActionsPresenterIO() {
    }
}
