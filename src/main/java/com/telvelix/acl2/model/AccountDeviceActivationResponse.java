/*
 * Holds the outcome of a device activation: a success flag and a creation time, both set once by
 * the constructor in final fields.
 */
package com.telvelix.acl2.model;

import java.util.Date;

public class AccountDeviceActivationResponse {

    public final boolean success;
    public final Date timeCreated;

    public AccountDeviceActivationResponse(boolean success, Date timeCreated) {
        this.success = success;
        this.timeCreated = timeCreated;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public boolean isSuccess() {
        return success;
    }


}
