/*
 * Fetches the caller's blocked number list from getCallBlockedList, using the auth value supplied
 * by the authorized base; the context argument is not read.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.BlockedNumberResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

public class GetBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {

    public GetBlockedNumbersListRequest(Context context) {
        super(BlockedNumberResponse.class);
    }

    @Override
    public BlockedNumberResponse loadData(String auth) {
        return getService().getCallBlockedList(auth);
    }

}
