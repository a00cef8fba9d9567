package com.telvelix.acl2.model;

/**
 * The signed-in user, as /user/info returns it.
 */
public class User {

    /**
     * Any field /user/info leaves out stays null; the getters return it as is.
     */
    public String accountId;
    public String email;
    public String firstName;
    public String lastName;
    public String phoneNumber;

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
