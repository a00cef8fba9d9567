/*
 * Fetches the voicemail list as a VmListResponse through the service, using only the access token;
 * the request holds no fields of its own.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.VmListResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class VoicemailUrlsRequest extends AuthorizedRequest<VmListResponse> {

    public VoicemailUrlsRequest() {
        super(VmListResponse.class);
    }

    @Override
    public VmListResponse loadData(String accessToken) {
        return getService().getVoicemailUrls(accessToken);
    }

}
