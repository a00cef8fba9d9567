/*
 * Authorized request that deletes a voicemail given its URL; the response body is typed Void, so
 * only whether the call succeeds matters.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class DeleteVoiceMailByUrlRequest extends AuthorizedRequest<Void> {
  public String myUrl;

  public DeleteVoiceMailByUrlRequest(String url) {
    super(Void.class);
    this.myUrl = url;
  }

  @Override
  public Call<Void> loadData(String authHeader) {
    return getService().deleteVoiceMailByUrl( myUrl , authHeader);
  }
}
