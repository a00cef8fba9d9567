/*
 * Authorized request that asks the service for the app's PlayStoreVersion; it carries no
 * parameters, so the token is its only input.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.PlayStoreVersion;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

/**
 * Request for the application's Play Store version information.
 */
public class PlayStoreVersionRequest extends AuthorizedRequest<PlayStoreVersion> {

    public PlayStoreVersionRequest() {
        super(PlayStoreVersion.class);
    }

   @Override
    public PlayStoreVersion loadData(String token) {
        return getService().getPlayStoreVersion(token);
    }
}
