/*
 * Fetches the blocked-numbers list as a BlockedNumberResponse through an authorized service call.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class GetBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {

    public GetBlockedNumbersListRequest(Context context) {
        super(BlockedNumberResponse.class);
    }

    @Override
    public Call<BlockedNumberResponse> loadData(String sessionToken) {
        // Sends the fixed arguments false and 0 ahead of the session token; callers cannot change
        // them.
        return getService().getCallBlockedList(false, 0, sessionToken);
    }

}
