/*
 * Builds an authorized request that sends one phone-number string to the service's
 * updateCallBlockedList and expects a BlockedNumberResponse. That string is the only state and
 * decides equals, hashCode, toString and the call.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class UpdateBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {

    public final String phoneNumbersToAdd;

    /**
     * Stores the number string without any check, so a null or blank value reaches the service
     * call exactly as given.
     */
    public UpdateBlockedNumbersListRequest(Context context, String phoneNumberToAdd) {
        super(BlockedNumberResponse.class);
        this.phoneNumbersToAdd = phoneNumberToAdd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UpdateBlockedNumbersListRequest.class != o.getClass()) return false;
        final UpdateBlockedNumbersListRequest that = (UpdateBlockedNumbersListRequest) o;
        return Objects.equal(this.phoneNumbersToAdd, that.phoneNumbersToAdd);
    }

    public String getPhoneNumbersToAdd() {
        return phoneNumbersToAdd;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phoneNumbersToAdd);
    }

    /**
     * Passes the token and the stored string straight to the service, with no formatting or
     * splitting done here.
     */
    @Override
    public Call<BlockedNumberResponse> loadData(String idToken) {
        return getService().updateCallBlockedList(idToken, phoneNumbersToAdd);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("phoneNumbersToAdd", phoneNumbersToAdd)
                .toString();
    }
}
