/*
 * Authorized request for the list of bundle plans the account can choose from, returned as
 * BundlePlanInfo entries.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import java.util.List;

import retrofit2.Call;

public class AvailableBundleInfoRequest extends AuthorizedRequest<List<BundlePlanInfo>> {

    public AvailableBundleInfoRequest() {
        // A class literal cannot name List<BundlePlanInfo>, so the raw List class is cast through
        // Class; element types are erased at run time.
        super((Class<List<BundlePlanInfo>>) (Class) List.class);
    }

    @Override
    public Call<List<BundlePlanInfo>> loadData(String authHeader) {
        return getService().getAvailableBundlePlans(authHeader);
    }

}
