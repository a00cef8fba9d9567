/*
 * Authorized request for the PromoOfferItems of one ProductGroup, limited to a requested count.
 * The group and count are set once in the constructor. loadData sends the group's name, not the
 * group object, together with the count and token, and equals, hashCode and toString are built
 * from the same two values.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.ProductGroup;
import com.telvelix.acl.model.PromoOfferItems;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Request for getting the promotion offer items of a product group.
 */
public class PromoOfferItemsForGroupRequest extends AuthorizedRequest<PromoOfferItems> {

    private ProductGroup productGroup;
    private Integer numberOfOffers;



    /**
     * The int count is boxed into the Integer field, so getNumberOfOffers never returns null.
     */
    public PromoOfferItemsForGroupRequest(ProductGroup productGroup, int numberOfOffers) {
        super(PromoOfferItems.class);
        this.productGroup = productGroup;
        this.numberOfOffers = numberOfOffers;
    }

    @Override
    public PromoOfferItems loadData(String token) {
        // productGroup must be non-null by the time this runs, because its name is read here
        // rather than checked in the constructor.
        return getService().getPromoOfferItemsForGroup(token, productGroup.getName(), numberOfOffers);
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public Integer getNumberOfOffers() {
        return numberOfOffers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PromoOfferItemsForGroupRequest that = (PromoOfferItemsForGroupRequest) o;
        return
                Objects.equal(this.productGroup, that.productGroup) &&
                Objects.equal(this.numberOfOffers, that.numberOfOffers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productGroup, numberOfOffers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("productGroup", productGroup)
                .add("numberOfOffers", numberOfOffers)
                .toString();
    }
}
