package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;

/**
 * Authorized request that sets the read flag on a batch of calls.
 */
public class SetCallReadFlagRequest extends AuthorizedRequest<Void> {

    public final List<String> callIds;
    public final boolean read;

    public SetCallReadFlagRequest(List<String> callIds, boolean read) {
        super(Void.class);
        this.callIds = callIds;
        this.read = read;
    }

    public static SetCallReadFlagRequest read(List<String> callIds) {
        return new SetCallReadFlagRequest(callIds, true);
    }

    public static SetCallReadFlagRequest unread(List<String> callIds) {
        return new SetCallReadFlagRequest(callIds, false);
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The ids are joined with commas, so ["a", "b"] becomes "a,b". The returned call is
        // dropped and null is returned.
        getService().markCallAsRead(authToken, Joiner.on(",").join(callIds), read);
        return null;
    }
}
