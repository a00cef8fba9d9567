/*
 * Gives every app-side engine listener one base type, so LinphoneManager can keep them in a single
 * list and dispatch by sub-interface.
 */
package com.telvelix.phone;

import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Marker for the app-side listeners LinphoneManager tells about engine events; each nested interface
 * is one kind of event.
 */
public interface LinphoneSimpleListener {

    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        void onRegistrationStateChanged(ProxyConfig cfg, RegistrationState state, String message);
    }
}
