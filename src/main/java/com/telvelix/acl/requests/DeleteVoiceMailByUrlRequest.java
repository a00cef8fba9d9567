/*
 * Deletes a voicemail by passing the stored URL and the caller's auth value to
 * deleteVoiceMailByUrl, and returns the raw Retrofit Response rather than a parsed model.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;

import retrofit.client.Response;

public class DeleteVoiceMailByUrlRequest extends AuthorizedRequest<Response> {

    private String myUrl;

    public DeleteVoiceMailByUrlRequest(String url) {
        super(Response.class);
        myUrl = url;
    }

    @Override
    public Response loadData(String auth) {
        return getService().deleteVoiceMailByUrl(auth, myUrl);
    }

}
