package com.telvelix.acl2.model;

/**
 * Answer of a bundle plan switch.
 */
public class SwitchBundleResponse {

    /**
     * A missing field leaves the Java default, false.
     */
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
