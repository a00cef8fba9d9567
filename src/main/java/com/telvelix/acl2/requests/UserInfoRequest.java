/*
 * Fetches a User record from getUserInfo using only the id token; the request holds no other
 * state.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.User;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class UserInfoRequest extends AuthorizedRequest<User> {

    public UserInfoRequest() {
        super(User.class);
    }

    @Override
    public Call<User> loadData(final String idToken) {
        return getService().getUserInfo(idToken);
    }
}
