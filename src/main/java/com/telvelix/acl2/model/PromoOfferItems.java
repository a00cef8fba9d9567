package com.telvelix.acl2.model;

import java.util.List;

/**
 * The promo offers of one product group, JSON {"offers":[...]}.
 */
public class PromoOfferItems {

    /**
     * Stays null unless the parsed JSON fills it; no empty-list default.
     */
    public List<PromoOffer> offers;

    public List<PromoOffer> getOffers() {
        return offers;
    }
}
