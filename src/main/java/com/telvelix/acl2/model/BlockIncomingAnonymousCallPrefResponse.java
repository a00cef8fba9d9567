/*
 * Single preference flag for incoming anonymous calls, with a getter and setter.
 */
package com.telvelix.acl2.model;

public class BlockIncomingAnonymousCallPrefResponse {

    /**
     * Defaults to true, so a new instance reports anonymous calls as disabled until it is set
     * false.
     */
    public boolean incomingAnonymousCallsDisabled = true;


    public boolean isIncomingAnonymousCallsDisabled() {
        return incomingAnonymousCallsDisabled;
    }

    public void setIncomingAnonymousCallsDisabled(boolean incomingAnonymousCallsDisabled) {
        this.incomingAnonymousCallsDisabled = incomingAnonymousCallsDisabled;
    }
}
