package com.telvelix.acl.requests;

import com.telvelix.acl.model.SwitchBundleResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

/**
 * Request to replace the account's bundle plan with the one identified by the given SKU.
 */
public class ReplaceBundlePlanRequest extends AuthorizedRequest<SwitchBundleResponse> {

    /**
     * Sent unchanged to replaceBundlePlan. No null or empty check is made.
     */
    private String sku;

    public ReplaceBundlePlanRequest(String sku) {
        super(SwitchBundleResponse.class);
        this.sku=sku;
    }

    @Override
    public SwitchBundleResponse loadData(String token) {
        return getService().replaceBundlePlan(token, sku);
    }
}
