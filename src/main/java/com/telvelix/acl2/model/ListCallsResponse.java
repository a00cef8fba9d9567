package com.telvelix.acl2.model;

import java.util.List;

/**
 * Object model for responses from call history endpoints.
 *
 */
public class ListCallsResponse {
    /**
     * The calls list is null when the response leaves it out.
     */
    public List<Call> calls;

    public List<Call> getCalls() {
        return this.calls;
    }
}
