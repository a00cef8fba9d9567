/*
 * Fetches a UserIdentityConfirmationResponse through an authorized call whose only input is the
 * session token passed to loadData. The constructor passes the response class to the superclass
 * constructor.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.UserIdentityConfirmationResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class GetUserIdentityConfirmationRequest extends AuthorizedRequest<UserIdentityConfirmationResponse> {


    public GetUserIdentityConfirmationRequest() {
        super(UserIdentityConfirmationResponse.class);
    }

    @Override
    public Call<UserIdentityConfirmationResponse> loadData(String sessionToken) {
        return getService().getUserIdentityConfirmation(sessionToken);
    }

}
