/*
 * Wraps a voice plan SKU into an authorized request whose loadData passes the caller's auth value
 * and that SKU to the service's addInternationalPlan and returns the resulting Purchase.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.Purchase;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class AddInternationalPlanRequest extends AuthorizedRequest<Purchase> {

    private final String voicePlanSku;

    public AddInternationalPlanRequest(String voicePlanSku) {
        // Passes Purchase.class up so the base request knows the result type.
        super(Purchase.class);
        this.voicePlanSku = voicePlanSku;
    }

    @Override
    public Purchase loadData(String auth) {
        return getService().addInternationalPlan(auth, voicePlanSku);
    }

    public String getSku() {
        return voicePlanSku;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddInternationalPlanRequest that = (AddInternationalPlanRequest) o;
        // Two requests are equal only when their SKUs match, with null matching null, so equal
        // requests also share the hash below.
        return Objects.equal(voicePlanSku, that.voicePlanSku);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(voicePlanSku);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("voicePlanSku", voicePlanSku).toString();
    }

}
