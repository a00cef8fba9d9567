/*
 * Authorized request that sets whether incoming anonymous calls are disabled. The single boolean
 * is fixed at construction and is the only input to equals, hashCode and toString, so two requests
 * with the same setting are equal. loadData forwards the value with the token to the service.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class SetIncomingAnonymousCallPrefRequest extends AuthorizedRequest<Void> {

    public final boolean incomingAnonymousCallsDisabled;

    public SetIncomingAnonymousCallPrefRequest(boolean incomingAnonymousCallsDisabled) {
        super(Void.class);
        this.incomingAnonymousCallsDisabled = incomingAnonymousCallsDisabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SetIncomingAnonymousCallPrefRequest.class != obj.getClass()) {
            return false;
        }

        SetIncomingAnonymousCallPrefRequest other = (SetIncomingAnonymousCallPrefRequest) obj;
        // The booleans are autoboxed for Objects.equal, which reduces to comparing the two values;
        // hashCode boxes the same way, so equal settings hash alike.
        return Objects.equal(incomingAnonymousCallsDisabled, other.incomingAnonymousCallsDisabled);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(incomingAnonymousCallsDisabled);
    }

    public boolean isIncomingAnonymousCallsDisabled() {
        return incomingAnonymousCallsDisabled;
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The service's returned call is handed back to the caller.
        return getService().setIncomingAnonymousCallPref(authToken, incomingAnonymousCallsDisabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("incomingAnonymousCallsDisabled", incomingAnonymousCallsDisabled)
                .toString();
    }
}
