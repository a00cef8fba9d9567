/*
 * Records one purchase: the product bought and when it was bought. Jackson fills product from the
 * JSON field named service, and both fields have plain getters and setters.
 */
package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Purchase {
    public Date timePurchased;

    @JsonProperty("service")
    public Product product;

    public Product getProduct() {
        return product;
    }

    public Date getTimePurchased() {
        return this.timePurchased;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setTimePurchased(Date timePurchased) {
        this.timePurchased = timePurchased;
    }

}
