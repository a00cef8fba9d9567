package com.telvelix.phone.api;

/**
 * Constants of the app's SIP layer.
 */
public final class SipManager {
    /** The version name reported when the package manager gives none. */
    public static final String BUILD_NUMBER = "1.0";

    /**
     * Constants only; no instances.
     */
    private SipManager() {
    }
}
