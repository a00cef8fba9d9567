/*
 * Authorized request that replaces the bundle plan with the one named by a SKU; loadData passes
 * the SKU and the token to the service and expects a SwitchBundleResponse.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.SwitchBundleResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class ReplaceBundlePlanRequest extends AuthorizedRequest<SwitchBundleResponse> {

    public String sku;

    public ReplaceBundlePlanRequest(String sku) {
        super(SwitchBundleResponse.class);
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public Call<SwitchBundleResponse> loadData(String authToken) {
        return getService().replaceBundlePlan(sku, authToken);
    }
}
