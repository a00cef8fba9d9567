/*
 * Wraps an updated ThresholdSeamlessConfig as an event and converts it to and from JSON.
 * Construction from a JSONObject first lets the parent read its fields, then demands a
 * "thresholdSeamlessConfig" object and builds the nested type from it. toJSON adds that object's
 * JSON to the parent's output and refuses to run when it is unset, and isValid returns false in
 * the same case or when the parent check fails.
 */
package com.galvilio.ncp.web.client.auto.events.la.config;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.ThresholdSeamlessConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/config/thresholdSeamlessConfigChange").
 *
 * This class represents the Event message from the web service on an route event speaking that the thresholdSeamless
 * configuration has changed.
 */
@SuppressWarnings("all")
public class ThresholdSeamlessConfigChange extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/config/thresholdSeamlessConfigChange.json";

    public ThresholdSeamlessConfigChange() {
        super(ThresholdSeamlessConfigChange.SCHEMA_ID);
    }

    public ThresholdSeamlessConfigChange(JSONObject source) throws SchemaViolationException, JSONException {
        super(ThresholdSeamlessConfigChange.SCHEMA_ID, source);

        // Presence is checked with has before reading, so an absent key gives the schema error
        // naming the field instead of the JSONException that getJSONObject would raise.
        if (!source.has("thresholdSeamlessConfig"))
            throw new SchemaViolationException("JSON is missing required field: 'thresholdSeamlessConfig'");
        this.thresholdSeamlessConfig = new ThresholdSeamlessConfig(source.getJSONObject("thresholdSeamlessConfig"));
    }

    public static ThresholdSeamlessConfigChange fromString(String json) throws SchemaViolationException, JSONException {
        return new ThresholdSeamlessConfigChange(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.thresholdSeamlessConfig == null)
            throw new SchemaViolationException("Required field not set: 'thresholdSeamlessConfig'");
        // The nested value is serialised by its own toJSON, and any exception from it passes
        // straight to the caller.
        json.put("thresholdSeamlessConfig", this.thresholdSeamlessConfig.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.thresholdSeamlessConfig == null)
            return false;

        return true;
    }

    public ThresholdSeamlessConfig thresholdSeamlessConfig;
}
