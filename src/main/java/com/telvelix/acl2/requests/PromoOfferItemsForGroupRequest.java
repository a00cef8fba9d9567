/*
 * Describes an authorized request for promo offer items within one product group, limited to a
 * requested count. The constructor stores the group and the count, and equals, hashCode and
 * toString use exactly those two fields. loadData turns them into a Retrofit Call from the
 * service, passing the group's name rather than the group object.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.ProductGroup;
import com.telvelix.acl2.model.PromoOfferItems;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class PromoOfferItemsForGroupRequest extends AuthorizedRequest<PromoOfferItems> {
    /**
     * Boxed from the constructor's int, so it is non-null after construction, though the public
     * field can still be reassigned.
     */
    public Integer numberOfOffers;
    public ProductGroup productGroup;

    public PromoOfferItemsForGroupRequest(ProductGroup productGroup, int numberOfOffers) {
        super(PromoOfferItems.class);
        this.productGroup = productGroup;
        this.numberOfOffers = numberOfOffers;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison means a subclass instance never equals this one, which keeps
        // equals consistent with the two-field hashCode.
        if (obj == null || PromoOfferItemsForGroupRequest.class != obj.getClass()) {
            return false;
        }
        PromoOfferItemsForGroupRequest other = (PromoOfferItemsForGroupRequest) obj;
        return Objects.equal(productGroup, other.productGroup)
                && Objects.equal(numberOfOffers, other.numberOfOffers);
    }

    public Integer getNumberOfOffers() {
        return numberOfOffers;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productGroup, numberOfOffers);
    }

    @Override
    public Call<PromoOfferItems> loadData(String authToken) {
        // productGroup must be non-null here because its name is read. The fixed false and 0
        // arguments are the same leading pair the default promo offer request sends.
        return getService().getPromoOfferItemsForGroup(false, 0, productGroup.getName(), numberOfOffers, authToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("productGroup", productGroup)
                .add("numberOfOffers", numberOfOffers)
                .toString();
    }
}
