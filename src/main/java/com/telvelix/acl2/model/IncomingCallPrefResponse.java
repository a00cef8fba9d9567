/*
 * Single incoming call preference flag, true by default until set false.
 */
package com.telvelix.acl2.model;

public class IncomingCallPrefResponse {

    public boolean usePV = true;


    public boolean isUsePV() {
        return usePV;
    }

    public void setUsePV(boolean usePV) {
        this.usePV = usePV;
    }
}
