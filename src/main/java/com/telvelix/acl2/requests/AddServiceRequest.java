package com.telvelix.acl2.requests;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

/**
 * Orders the service (product) with the given sku for the account.
 */
public class AddServiceRequest extends AuthorizedRequest<Purchase> {

    public final String sku;

    public AddServiceRequest(String sku) {
        super(Purchase.class);
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public Call<Purchase> loadData(String accessToken) {
        // The sku goes into the /service/add/{sku} call with the token; the answer is read as a
        // Purchase.
        return getService().addService(sku, accessToken);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equal(sku, ((AddServiceRequest) o).sku);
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
