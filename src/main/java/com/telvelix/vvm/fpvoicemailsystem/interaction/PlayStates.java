/*
 * Enumerates two play states, CAN_PLAY and NEEDS_DOWNLOAD, with no behaviour.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

public enum PlayStates {

    CAN_PLAY, NEEDS_DOWNLOAD

}
