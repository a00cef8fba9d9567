/*
 * Fetches a VmListResponse from getVoicemailUrls using only the id token; the request holds no
 * other state.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.VmListResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class VoicemailUrlsRequest extends AuthorizedRequest<VmListResponse> {

    public VoicemailUrlsRequest() {
        super(VmListResponse.class);
    }

    @Override
    public Call<VmListResponse> loadData(final String idToken) {
        return getService().getVoicemailUrls(idToken);
    }
}
