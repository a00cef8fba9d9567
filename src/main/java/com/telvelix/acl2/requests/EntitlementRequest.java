/*
 * Requests a set of entitlements through an authorized service call that carries the session
 * token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import java.util.Set;

import retrofit2.Call;

public class EntitlementRequest extends AuthorizedRequest<Set<Entitlement>> {

    public EntitlementRequest() {
        // Java has no Class literal for Set<Entitlement>, so raw Set.class is cast through
        // Class<?>.
        super((Class<Set<Entitlement>>) (Class<?>) Set.class);
    }

    @Override
    public Call<Set<Entitlement>> loadData(String sessionToken) {
        return getService().getEntitlements(sessionToken);
    }
}
