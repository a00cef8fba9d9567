/*
 * Success flag plus a description that Jackson reads from the JSON field named flag, not
 * description.
 */
package com.telvelix.acl2.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PlainJsonStatus {

    @JsonProperty("flag")
    public String description;
    public boolean isSuccess;


    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

}
