/*
 * Sends one string of phone numbers, with the caller's auth value, to the service's
 * deleteFromCallBlockedList and returns the BlockedNumberResponse. Equality, hashing and toString
 * all rest on that string alone.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.BlockedNumberResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class DeleteFromBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {
    private final String phoneNumbersToRemove;

    /**
     * The context argument is accepted but not read here; only the numbers string is stored.
     */
    public DeleteFromBlockedNumbersListRequest(Context context, String phoneNumbersToRemove) {
        super(BlockedNumberResponse.class);
        this.phoneNumbersToRemove = phoneNumbersToRemove;
    }

    @Override
    public BlockedNumberResponse loadData(String auth) {
        return getService().deleteFromCallBlockedList(auth, phoneNumbersToRemove);
    }

    public String getPhoneNumbersToRemove() {
        return phoneNumbersToRemove;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeleteFromBlockedNumbersListRequest that = (DeleteFromBlockedNumbersListRequest) o;
        // Null equals null here, so two requests built with no numbers compare equal.
        if (!Objects.equal(phoneNumbersToRemove, that.phoneNumbersToRemove)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal requests get equal hashes.
        return Objects.hashCode(phoneNumbersToRemove);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("phoneNumbersToRemove", phoneNumbersToRemove).toString();
    }

}
