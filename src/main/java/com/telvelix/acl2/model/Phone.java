/*
 * Phone number paired with an active or cancelled status.
 */
package com.telvelix.acl2.model;

import com.google.common.base.MoreObjects;

/**
 * Phone status object
 *
 */
public class Phone {

    public enum PhoneStatus {
        ACTIVE, CANCELLED
    }

    public String phoneNumber;

    public PhoneStatus status;

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public PhoneStatus getStatus() {
        // A missing status is reported as ACTIVE; the field itself stays null.
        return MoreObjects.firstNonNull(this.status, PhoneStatus.ACTIVE);
    }
}
