package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Abstraction for an error returned from the TelveLixService
 *
 */
public class TelveLixError {

    /**
     * Short error value; the longer text comes from the JSON key error_description.
     */
    public String error;

    @JsonProperty("error_description")
    public String description;

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }
}
