package com.telvelix.acl2.model;

/**
 * Possible billing periods available for a plan.
 */
public enum Period {
    /**
     * FREE_TRIAL also counts as one month, so the month count alone cannot tell it from MONTHLY.
     */
    NONE(0), MONTHLY(1), QUARTERLY(3), SEMI_ANNUAL(6), ANNUAL(12), BIENNIAL(24), FREE_TRIAL(1);

    public int monthsInPeriod;

    Period(int monthsInPeriod) {
        this.monthsInPeriod = monthsInPeriod;
    }
}
