/*
 * Fetches a PlayStoreVersion through an authorized call; the session token passed to loadData is
 * its only input, and the constructor passes the response class to the superclass constructor.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.PlayStoreVersion;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class PlayStoreVersionRequest extends AuthorizedRequest<PlayStoreVersion> {

    public PlayStoreVersionRequest() {
        super(PlayStoreVersion.class);
    }

    @Override
    public Call<PlayStoreVersion> loadData(String sessionToken) {
        return getService().getPlayStoreVersion(sessionToken);
    }

}
