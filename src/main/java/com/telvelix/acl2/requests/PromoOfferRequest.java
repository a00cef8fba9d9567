/*
 * Authorized request for the default promo offer with no parameters of its own; loadData asks the
 * service for it with the fixed arguments false and 0 plus the token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

public class PromoOfferRequest extends AuthorizedRequest<PromoOffer> {

    public PromoOfferRequest() {
        super(PromoOffer.class);
    }

    @Override
    public Call<PromoOffer> loadData(String authToken) {
        return getService().getPromoOfferDefault(false, 0, authToken);
    }
}
