/*
 * Wraps a list of blocked number strings; the no-argument constructor leaves the list null until
 * the setter or other constructor supplies one.
 */
package com.telvelix.acl2.model;

import java.util.List;

public class BlockedNumberResponse {

    public List<String> blockedNumbers;


    public BlockedNumberResponse() {
    }

    public BlockedNumberResponse(List<String> blockedNumbers) {
        this.blockedNumbers = blockedNumbers;
    }

    public List<String> getBlockedNumbers() {
        return blockedNumbers;
    }

    public void setBlockedNumbers(List<String> blockedNumbers) {
        this.blockedNumbers = blockedNumbers;
    }
}
