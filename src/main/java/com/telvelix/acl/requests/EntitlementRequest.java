package com.telvelix.acl.requests;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.model.Entitlement;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

import java.util.Set;

/**
 * Authorized request for the set of entitlements on the account.
 */
public class EntitlementRequest extends AuthorizedRequest<Set<Entitlement>> {

    public EntitlementRequest() {
        //The raw Class cast is our way of getting around Java's type erasure...
        super((Class) Set.class);
    }

    @Override
    public Set<Entitlement> loadData(String auth) {
        // The cast is needed because getEntitlements is called on the TelveLix type.
        return ((TelveLix) getService()).getEntitlements(auth);
    }

}
