/*
 * Fetches the LandingPage with no session token by overriding loadDataFromNetwork rather than
 * loadData, so no token is required to run it.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.LandingPage;
import com.telvelix.acl2.requests.auth.TelveLixRequest;

import retrofit2.Call;

public class LandingPageRequest extends TelveLixRequest<LandingPage> {

    public LandingPageRequest() {
        super(LandingPage.class);
    }

    @Override
    public Call<LandingPage> loadDataFromNetwork() throws Exception {
        return getService().getLandingPage();
    }

}
