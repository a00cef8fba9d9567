/*
 * Authorized request that checks the status of a dormant-device reactivation order identified by
 * its creation time. The single Date is stored at construction and drives equals, hashCode and
 * toString. loadData passes it with the token to the service to build the Call.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.AccountDeviceActivationStatusResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

import retrofit2.Call;

public class ReactivateDormantDeviceOrderStatusRequest extends AuthorizedRequest<AccountDeviceActivationStatusResponse> {

    /**
     * The reference is final, but Date is mutable. Changing the date after the request is stored
     * in a hash-based collection changes its hash code and breaks lookup.
     */
    public final Date timeCreated;

    public ReactivateDormantDeviceOrderStatusRequest(Date timeCreated) {
        super(AccountDeviceActivationStatusResponse.class);
        this.timeCreated = timeCreated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ReactivateDormantDeviceOrderStatusRequest.class != obj.getClass()) {
            return false;
        }

        ReactivateDormantDeviceOrderStatusRequest other = (ReactivateDormantDeviceOrderStatusRequest) obj;
        return Objects.equal(timeCreated, other.timeCreated);
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeCreated);
    }

    @Override
    public Call<AccountDeviceActivationStatusResponse> loadData(String authToken) {
        return getService().reactivateDormantDeviceOrderStatus(timeCreated, authToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timeCreated", timeCreated)
                .toString();
    }
}
