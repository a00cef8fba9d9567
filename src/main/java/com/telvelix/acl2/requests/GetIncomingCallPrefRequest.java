/*
 * Reads the incoming-call preference as an IncomingCallPrefResponse; loadData forwards only the
 * session token, since the request carries no other state.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.IncomingCallPrefResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class GetIncomingCallPrefRequest extends AuthorizedRequest<IncomingCallPrefResponse> {

    public GetIncomingCallPrefRequest() {
        super(IncomingCallPrefResponse.class);
    }

    @Override
    public Call<IncomingCallPrefResponse> loadData(String sessionToken) {
        return getService().getIncomingCallPref(sessionToken);
    }

}
