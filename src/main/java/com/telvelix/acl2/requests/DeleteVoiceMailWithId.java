/*
 * Authorized request that deletes a voicemail identified by a recording sid and a file id, with a
 * Void response. Both ids are stored as given and sent ahead of the auth header.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class DeleteVoiceMailWithId extends AuthorizedRequest<Void> {

public String recordingSid;
public String fileId;

  public DeleteVoiceMailWithId(String recordingSid, String fileId) {
    super(Void.class);
    this.recordingSid = recordingSid;
    this.fileId = fileId;
  }

  @Override
  public Call<Void> loadData(String authHeader) {
    return getService().deleteVoiceMailByRecordingSid(recordingSid, fileId, authHeader);
  }
}
