/*
 * Fetches the User record for the given access token from the service; the request holds no other
 * state, so every instance makes the same call.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.User;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class UserInfoRequest extends AuthorizedRequest<User> {
    public UserInfoRequest() {
        super(User.class);
    }

    @Override
    public User loadData(String accessToken) {
        return getService().getUserInfo(accessToken);
    }
}
