/*
 * Marks calls as deleted, or restores them, in one request, and the delete flag chooses which
 * service endpoint is used. The static delete and undelete factories fix the flag. loadData sends
 * every id as a single comma-separated string.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;

public class SetCallDeletedFlagRequest extends AuthorizedRequest<Void> {

    public final List<String> callIds;
    public final boolean delete;

    public SetCallDeletedFlagRequest(List<String> callIds, boolean delete) {
        super(Void.class);
        this.callIds = callIds;
        this.delete = delete;
    }

    public static SetCallDeletedFlagRequest delete(List<String> callIds) {
        return new SetCallDeletedFlagRequest(callIds, true);
    }

    public static SetCallDeletedFlagRequest undelete(List<String> callIds) {
        return new SetCallDeletedFlagRequest(callIds, false);
    }

    @Override
    public Call<Void> loadData(String authToken) {
        Call<Void> call;
        // For ids ["a", "b"], both branches send "a,b". A null list or a null id makes Joiner
        // throw NullPointerException when the call is built, not at construction.
        if (delete) {
            call = getService().deleteCall(authToken, Joiner.on(",").join(callIds));
        } else {
            call = getService().undeleteCall(authToken, Joiner.on(",").join(callIds));
        }
        // The service call is returned for the caller to execute.
        return call;
    }
}
