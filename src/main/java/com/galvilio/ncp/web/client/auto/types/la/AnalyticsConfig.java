/*
 * Holds upload settings read from a JSON object, with three required keys and two optional integer
 * ones. The JSON constructor throws SchemaViolationException on the first missing required key.
 * toJSON throws on the first null required field and writes optional fields only when set, while
 * isValid checks the required three without throwing. A missing optional key stays null and is
 * left out again on output.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsConfig extends Serializable {
    public String url;

    public Integer uploadTimeout;

    public Integer uploadPeriod;

    public Integer mobileUploadDelay;

    public Integer maxEventsPerUpload;

    public AnalyticsConfig() {
        super();
    }

    public AnalyticsConfig(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        
        if ((!json.has("url"))) {
            throw new SchemaViolationException("JSON is missing required field: 'url'");
        }
 
        url = json.getString("url");
        
        // Checks run in declaration order, so JSON lacking both "url" and "uploadTimeout" reports
        // only 'url'.
        if ((!json.has("uploadTimeout"))) {
            throw new SchemaViolationException("JSON is missing required field: 'uploadTimeout'");
        }
 
        // getInt throws JSONException when the value is present but cannot be read as an int,
        // which is a different exception from the missing-key case.
        uploadTimeout = json.getInt("uploadTimeout");
        
        if ((!json.has("uploadPeriod"))) {
            throw new SchemaViolationException("JSON is missing required field: 'uploadPeriod'");
        }
 
        uploadPeriod = json.getInt("uploadPeriod");
        
        // Optional keys leave their field null when absent:
        // {"url":"u","uploadTimeout":5,"uploadPeriod":60} parses with mobileUploadDelay and
        // maxEventsPerUpload both null.
        if (json.has("mobileUploadDelay")) {
            mobileUploadDelay = json.getInt("mobileUploadDelay");
        }

        if (json.has("maxEventsPerUpload")) {
            maxEventsPerUpload = json.getInt("maxEventsPerUpload");
        }

    }

    public static AnalyticsConfig fromString(String jsonString) throws SchemaViolationException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new AnalyticsConfig(json);
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (url == null) {
            throw new SchemaViolationException("Required field not set: 'url'");
        }
        json.put("url", url);

        if (uploadTimeout == null) {
            throw new SchemaViolationException("Required field not set: 'uploadTimeout'");
        }
        json.put("uploadTimeout", uploadTimeout);

        if (uploadPeriod == null) {
            throw new SchemaViolationException("Required field not set: 'uploadPeriod'");
        }
        json.put("uploadPeriod", uploadPeriod);

        if (mobileUploadDelay != null) {
            json.put("mobileUploadDelay", mobileUploadDelay);
        }

        if (maxEventsPerUpload != null) {
            json.put("maxEventsPerUpload", maxEventsPerUpload);
        }

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        // Mirrors the required checks in toJSON; optional fields never make the object invalid.
        if (url == null) {
            return false;
        }
        
        if (uploadTimeout == null) {
            return false;
        }
        
        if (uploadPeriod == null) {
            return false;
        }

        return true;
    }

}
