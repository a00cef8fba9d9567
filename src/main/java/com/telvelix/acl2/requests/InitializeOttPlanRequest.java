/*
 * Asks the service to initialize the OTT plan through an authorized call and returns the resulting
 * Product; the session token is the only argument sent.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class InitializeOttPlanRequest extends AuthorizedRequest<Product> {

    public InitializeOttPlanRequest() {
        super(Product.class);
    }

    @Override
    public Call<Product> loadData(String sessionToken) {
        return getService().initializeOttPlan(sessionToken);
    }

}
