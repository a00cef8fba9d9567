package com.telvelix.acl2.model;

import java.math.BigDecimal;

/**
 * A product (service) the account bought or holds, as carried in a Purchase's "service" field.
 */
public class Product {

    public String sku;
    public String name;
    /**
     * Exact decimal amount, so sums keep their cents; no currency is carried here.
     */
    public BigDecimal price;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
