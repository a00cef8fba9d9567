package com.telvelix.acl2.model;

import java.math.BigDecimal;

/**
 * A bundle plan (voice, text and data sold together), as listed by /bundle/plan/available and
 * /bundle/plan/current. features holds the plan's HTML description.
 */
public class BundlePlanInfo {

    /**
     * Billing period of a bundle; its own set of names, not {@link Period}. It is handed on (as text) under the
     * {@link Period} name it means, which the account screens read; SIXTYDAY has none and keeps its own.
     */
    public enum BundlePeriod {
        /**
         * SIXTYDAY maps to null, so toString falls back to its own name. The others print their
         * Period name, e.g. THREEMONTH prints QUARTERLY.
         */
        NONE(Period.NONE), MONTHLY(Period.MONTHLY), SIXTYDAY(null), THREEMONTH(Period.QUARTERLY),
        SIXMONTH(Period.SEMI_ANNUAL), YEARLY(Period.ANNUAL), TWOYEAR(Period.BIENNIAL);

        private final Period period;

        BundlePeriod(Period period) {
            this.period = period;
        }

        @Override
        public String toString() {
            // Because toString differs from name() for most constants, use name() when a value
            // must round-trip through BundlePeriod.valueOf.
            return period != null ? period.name() : name();
        }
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
