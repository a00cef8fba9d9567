package com.telvelix.acl2.requests;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.model.ServiceOrderStatus;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

/**
 * Asks how far the order of the service with the given sku has got.
 */
public class AddServiceRequestStatus extends AuthorizedRequest<ServiceOrderStatus> {

    public final String sku;

    public AddServiceRequestStatus(String sku) {
        super(ServiceOrderStatus.class);
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public Call<ServiceOrderStatus> loadData(String accessToken) {
        // Same sku as the order it asks about, sent with the token; answers a ServiceOrderStatus.
        return getService().addServiceStatus(sku, accessToken);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equal(sku, ((AddServiceRequestStatus) o).sku);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sku);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("sku", sku).toString();
    }
}
