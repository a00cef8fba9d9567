/*
 * Fetches the caller's current bundle plan by handing the auth value from the authorized base
 * request to the service's getCurrentBundlePlan.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.BundlePlanInfo;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class CurrentBundleInfoRequest extends AuthorizedRequest<BundlePlanInfo> {

    public CurrentBundleInfoRequest() {
        super(BundlePlanInfo.class);
    }

    @Override
    public BundlePlanInfo loadData(String auth) {
        return getService().getCurrentBundlePlan(auth);
    }

}
