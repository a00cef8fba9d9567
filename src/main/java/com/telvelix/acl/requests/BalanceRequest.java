package com.telvelix.acl.requests;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.model.Plan;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

import java.util.List;

/**
 * Authorized request for the account's plans and their balances.
 */
public class BalanceRequest extends AuthorizedRequest<List<Plan>> {

    public BalanceRequest() {
        //The raw Class cast is our way of getting around Java's type erasure...
        super((Class)List.class);
    }

    @Override
    public List<Plan> loadData(String auth) {
        // The cast is needed because balance is called on the TelveLix type.
        return ((TelveLix)getService()).balance(auth);
    }

}
