/*
 * Account status with a numeric code, a message and a list of buttons, exposed through plain
 * getters and summarised by toString.
 */
package com.telvelix.acl2.model;

import com.google.common.base.MoreObjects;

import java.util.List;

public class AccountStatusAndMessage {

    public List<Button> buttons;
    public Integer code;
    public String message;
    public Status status;

    public enum Status {
        ACTIVE, PENDING, DELETED, SUSPENDED, CANCELLED
    }

    public List<Button> getButtons() {
        return this.buttons;
    }

    public int getCode() {
        // Unboxes the Integer field, so a null code throws NullPointerException here.
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public Status getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Calls name() on status, so a null status throws; a null code is printed as null.
        return MoreObjects.toStringHelper(AccountStatusAndMessage.class)
                .add("status", this.status.name())
                .add("code", this.code)
                .add("message", getMessage())
                .toString();
    }
}
