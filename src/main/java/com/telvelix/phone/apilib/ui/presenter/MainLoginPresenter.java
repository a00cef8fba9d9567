/*
 * Declares a class whose only member is an empty nested Exchanger interface.
 */
package com.telvelix.phone.apilib.ui.presenter;

public class MainLoginPresenter {

    public interface Exchanger {
    }
}
