/*
 * Reads the incoming anonymous-call preference from the service, decoded into a
 * BlockIncomingAnonymousCallPrefResponse, using the session token passed to loadData.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.BlockIncomingAnonymousCallPrefResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class GetIncomingAnonymousCallPrefRequest extends AuthorizedRequest<BlockIncomingAnonymousCallPrefResponse> {

    public GetIncomingAnonymousCallPrefRequest() {
        super(BlockIncomingAnonymousCallPrefResponse.class);
    }

    @Override
    public Call<BlockIncomingAnonymousCallPrefResponse> loadData(String sessionToken) {
        // The request has no fields, so the token is its only input.
        return getService().getIncomingAnonymousCallPref(sessionToken);
    }

}
