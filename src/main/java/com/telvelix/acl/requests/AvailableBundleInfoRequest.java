package com.telvelix.acl.requests;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.model.BundlePlanInfo;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

import java.util.List;

/**
 * Authorized request for the list of bundle plans the account can choose from.
 */
public class AvailableBundleInfoRequest extends AuthorizedRequest<List<BundlePlanInfo>> {

    public AvailableBundleInfoRequest() {
        // The raw Class cast works around Java's type erasure
        super((Class) List.class);
    }

    @Override
    public List<BundlePlanInfo> loadData(String auth) {
        // The cast is needed because getAvailableBundlePlans is called on the TelveLix type.
        return ((TelveLix) getService()).getAvailableBundlePlans(auth);
    }

}
