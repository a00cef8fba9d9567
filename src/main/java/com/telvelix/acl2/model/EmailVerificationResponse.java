/*
 * Name and description pair for an email verification, read through plain getters.
 */
package com.telvelix.acl2.model;

public class EmailVerificationResponse {
    public String name;

    public String description;


    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }


}
