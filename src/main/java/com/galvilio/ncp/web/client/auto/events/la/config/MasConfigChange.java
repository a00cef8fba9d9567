/*
 * Carries a changed MasConfig inside an event and converts it to and from JSON. The JSONObject
 * constructor lets the parent read its part and then requires a "masConfig" object. toJSON appends
 * the nested config's own JSON to the parent's output, and isValid adds a null check on masConfig
 * to the parent's check.
 */
package com.galvilio.ncp.web.client.auto.events.la.config;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.MasConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/config/masConfigChange").
 *
 * This class represents the Event message from the web service on an route event speaking that the mas configuration
 * has changed.
 */
@SuppressWarnings("all")
public class MasConfigChange extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/config/masConfigChange.json";

    public MasConfigChange() {
        super(MasConfigChange.SCHEMA_ID);
    }

    public MasConfigChange(JSONObject source) throws SchemaViolationException, JSONException {
        super(MasConfigChange.SCHEMA_ID, source);

        if (!source.has("masConfig"))
            throw new SchemaViolationException("JSON is missing required field: 'masConfig'");
        // getJSONObject throws JSONException when the value is present but is not a JSON object,
        // so a key holding a string passes the check above and fails here.
        this.masConfig = new MasConfig(source.getJSONObject("masConfig"));
    }

    public static MasConfigChange fromString(String json) throws SchemaViolationException, JSONException {
        return new MasConfigChange(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.masConfig == null)
            throw new SchemaViolationException("Required field not set: 'masConfig'");
        json.put("masConfig", this.masConfig.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.masConfig == null)
            return false;

        return true;
    }

    public MasConfig masConfig;
}
