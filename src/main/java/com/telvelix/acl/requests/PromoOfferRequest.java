/*
 * Authorized request for the default PromoOffer; with no parameters, it passes only the token to
 * getPromoOfferDefault.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.PromoOffer;
import com.telvelix.acl.requests.auth.AuthorizedRequest;

/**
 * Request for getting the default promotion offer.
 */
public class PromoOfferRequest extends AuthorizedRequest<PromoOffer> {

    public PromoOfferRequest() {
        super(PromoOffer.class);
    }

    @Override
    public PromoOffer loadData(String token) {
        return getService().getPromoOfferDefault(token);
    }
}
