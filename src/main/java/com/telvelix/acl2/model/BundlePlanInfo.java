package com.telvelix.acl2.model;

import java.math.BigDecimal;

/**
 * A bundle plan (voice, text and data sold together), as listed by /bundle/plan/available and
 * /bundle/plan/current. features holds the plan's HTML description.
 */
public class BundlePlanInfo {

    /**
     * Billing period of a bundle; its own set of names, not {@link Period}.
     */
    public enum BundlePeriod {
        NONE, MONTHLY, SIXTYDAY, THREEMONTH, SIXMONTH, YEARLY, TWOYEAR
    }

    public String name;
    public String sku;
    public String shortDescription;
    public String features;
    public BigDecimal price;
    public BundlePeriod period;

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getFeatures() {
        return features;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BundlePeriod getPeriod() {
        return period;
    }
}
