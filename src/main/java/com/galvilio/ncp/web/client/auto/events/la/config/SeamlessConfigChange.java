/*
 * Wraps an updated SeamlessConfig as an event and moves it between JSON and a field. The
 * JSONObject constructor lets the parent parse its part, then requires and parses a
 * "seamlessConfig" object. toJSON extends the parent's JSON with the nested config's JSON, and
 * isValid layers a null check on seamlessConfig over the parent's check.
 */
package com.galvilio.ncp.web.client.auto.events.la.config;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.SeamlessConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/config/seamlessConfigChange").
 *
 * This class represents the Event message from the web service on an route event speaking that the seamless
 * configuration has changed.
 */
@SuppressWarnings("all")
public class SeamlessConfigChange extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/config/seamlessConfigChange.json";

    public SeamlessConfigChange() {
        super(SeamlessConfigChange.SCHEMA_ID);
    }

    public SeamlessConfigChange(JSONObject source) throws SchemaViolationException, JSONException {
        super(SeamlessConfigChange.SCHEMA_ID, source);

        if (!source.has("seamlessConfig"))
            throw new SchemaViolationException("JSON is missing required field: 'seamlessConfig'");
        // A "seamlessConfig" key whose value is not a JSON object gets past the has check but
        // makes getJSONObject throw JSONException here.
        this.seamlessConfig = new SeamlessConfig(source.getJSONObject("seamlessConfig"));
    }

    public static SeamlessConfigChange fromString(String json) throws SchemaViolationException, JSONException {
        return new SeamlessConfigChange(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.seamlessConfig == null)
            throw new SchemaViolationException("Required field not set: 'seamlessConfig'");
        json.put("seamlessConfig", this.seamlessConfig.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        // isValid and toJSON agree on this field: a null seamlessConfig makes isValid false and
        // toJSON throw.
        if (this.seamlessConfig == null)
            return false;

        return true;
    }

    public SeamlessConfig seamlessConfig;
}
