/*
 * Core account fields shared with AccountInfo, which extends this class; AccountInfo lists linked
 * accounts as instances of it and filters them by use type.
 */
package com.telvelix.acl2.model;

public class BasicAccountInfo {
    public String accountId;
    public String accountName;
    public String phoneNumber;
    public UseType useType;
    public String accountExternalRefId;

    public String getAccountExternalRefId() {
        return this.accountExternalRefId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public UseType getUseType() {
        return this.useType;
    }

    @Override
    public String toString() {
        // Leaves out accountExternalRefId; null fields print as the text null through string
        // concatenation.
        return "BasicAccountInfo{" +
                "accountId='" + accountId + '\'' +
                ", accountName='" + accountName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", useType=" + useType +
                '}';
    }
}
