package com.telvelix.phone.apilib.utilites;

/**
 * A Base transaction for display
 */

public class BasicTransaction {
    /**
     * Display text for one charge.
     */
    public String shortDescription; //e.g. Remaining outside of plan data added $4.99
    public double amountCharged; //e.g. $4.99
    public long dateMillisecs; //e.g. 1256270410000
    public String date; //e.g. 10/22/2009 10:33:30 AM
}
