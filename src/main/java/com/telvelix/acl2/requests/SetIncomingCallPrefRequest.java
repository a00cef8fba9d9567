/*
 * Authorized request that sets one incoming-call preference, a boolean kept in the usePV field.
 * The value is set once and decides equality, the hash code and the toString text. loadData passes
 * it with the token to the service's incoming-call preference call.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class SetIncomingCallPrefRequest extends AuthorizedRequest<Void> {

    /**
     * Final, so a request's equality and hash code cannot change after it is built.
     */
    public final boolean usePV;

    public SetIncomingCallPrefRequest(boolean usePV) {
        super(Void.class);
        this.usePV = usePV;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SetIncomingCallPrefRequest.class != obj.getClass()) {
            return false;
        }

        SetIncomingCallPrefRequest other = (SetIncomingCallPrefRequest) obj;
        return Objects.equal(usePV, other.usePV);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(usePV);
    }

    public boolean isUsePV() {
        return usePV;
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The service call is handed back to the caller, which executes it.
        return getService().setIncomingCallPreference(authToken, usePV);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("usePV", usePV)
                .toString();
    }
}
