/*
 * Retrieves the user's identity confirmation by handing the auth value from the authorized base to
 * getUserIdentityConfirmation and returning its response.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.UserIdentityConfirmationResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class GetUserIdentityConfirmationRequest extends AuthorizedRequest<UserIdentityConfirmationResponse> {

    public GetUserIdentityConfirmationRequest() {
        super(UserIdentityConfirmationResponse.class);
    }

    @Override
    public UserIdentityConfirmationResponse loadData(String auth) {
        return getService().getUserIdentityConfirmation(auth);
    }

}
