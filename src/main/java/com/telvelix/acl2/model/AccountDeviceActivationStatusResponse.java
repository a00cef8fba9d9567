/*
 * Carries the state of a device activation as one of three statuses; the no-argument constructor
 * leaves status null, so getStatus() can return null.
 */
package com.telvelix.acl2.model;

public class AccountDeviceActivationStatusResponse {

    public enum Status {
        PENDING, COMPLETE, FAILED
    }

    public Status status;

    public Status getStatus() {
        return status;
    }

    public AccountDeviceActivationStatusResponse() {
    }

    public AccountDeviceActivationStatusResponse(Status status) {
        this.status = status;
    }


}
