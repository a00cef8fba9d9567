package com.telvelix.acl2.model;

import java.util.Map;

/**
 * Response object for SIM card number lookups
 *
 */
public class PhoneSimIdentification {

    /**
     * SIM info keyed by string; the key format is not set by this class.
     */
    public Map<String,SimInfo> result;


    public Map<String, SimInfo> getResult() {
        return result;
    }

    public void setResult(Map<String, SimInfo> result) {
        this.result = result;
    }
}
