/*
 * Fetches the caller's incoming call preference by passing the auth value from the authorized base
 * to the service's getIncomingCallPref.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.IncomingCallPrefResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class GetIncomingCallPrefRequest extends AuthorizedRequest<IncomingCallPrefResponse> {

    public GetIncomingCallPrefRequest() {
        super(IncomingCallPrefResponse.class);
    }

    @Override
    public IncomingCallPrefResponse loadData(String auth) {
        return getService().getIncomingCallPref(auth);
    }

}
