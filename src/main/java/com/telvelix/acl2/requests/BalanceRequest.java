/*
 * Authorized request for the account balance, returned as a list of Plan entries; the response
 * type uses the same raw List cast.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Plan;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import java.util.List;

import retrofit2.Call;

public class BalanceRequest extends AuthorizedRequest<List<Plan>> {

    public BalanceRequest() {
        super((Class<List<Plan>>) (Class) List.class);
    }

    @Override
    public Call<List<Plan>> loadData(String authHeader) {
        // The arguments false and 0 are fixed, so only the auth header differs between calls.
        return getService().balance(false, 0, authHeader);
    }

}
