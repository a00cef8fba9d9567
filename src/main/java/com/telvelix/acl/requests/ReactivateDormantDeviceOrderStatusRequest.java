/*
 * Authorized request for the status of a dormant-device reactivation order, identified by that
 * order's creation time. The time is stored as given and passed straight to
 * reactivateDormantDeviceOrderStatus with the token; equality and hashing use only that time.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.AccountDeviceActivationStatusResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * Request for the status of a dormant device reactivation order.
 */
public class ReactivateDormantDeviceOrderStatusRequest extends AuthorizedRequest<AccountDeviceActivationStatusResponse> {

    private final Date timeCreated;

    public ReactivateDormantDeviceOrderStatusRequest(Date timeCreated) {
        super(AccountDeviceActivationStatusResponse.class);
        this.timeCreated = timeCreated;
    }

    @Override
    public AccountDeviceActivationStatusResponse loadData(String tokenId) {
        return getService().reactivateDormantDeviceOrderStatus(tokenId, timeCreated);
    }

    /**
     * @return creation time of the previous reactivation request
     */
    public Date getTimeCreated() {
        return timeCreated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReactivateDormantDeviceOrderStatusRequest that = (ReactivateDormantDeviceOrderStatusRequest) o;
        // Date.equals compares millisecond values, so two requests for the same instant are equal
        // even when built from distinct Date objects; two null times are also equal.
        return Objects.equal(timeCreated, that.timeCreated);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeCreated);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timeCreated", timeCreated)
                .toString();
    }
}
