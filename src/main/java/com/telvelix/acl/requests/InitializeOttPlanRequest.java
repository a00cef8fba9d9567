package com.telvelix.acl.requests;

import com.telvelix.acl.model.Product;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

/**
 * Request to initialize the OTT (Over-The-Top) plan for the account.
 */
public class InitializeOttPlanRequest extends AuthorizedRequest<Product> {

    /**
     * Takes no parameters, so every instance asks the service for the same thing.
     */
    public InitializeOttPlanRequest() {
        super(Product.class);
    }

    /**
     * The token comes from AuthorizedRequest and is the only argument sent.
     */
    @Override
    public Product loadData(String token) {
        return getService().initializeOttPlan(token);
    }
}
