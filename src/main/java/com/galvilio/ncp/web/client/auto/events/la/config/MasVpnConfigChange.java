/*
 * Wraps an updated MasVpnConfig as an event and converts it both ways. The JSONObject constructor
 * calls the parent with the schema id, then insists on a "masVpnConfig" object. toJSON requires
 * the field to be set and nests its JSON beside the parent's fields, and isValid fails if the
 * parent check fails or the field is null.
 */
package com.galvilio.ncp.web.client.auto.events.la.config;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.MasVpnConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/config/masVpnConfigChange").
 *
 * This class represents the Event message from the web service on an route event speaking that the masVpn configuration
 * has changed.
 */
@SuppressWarnings("all")
public class MasVpnConfigChange extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/config/masVpnConfigChange.json";

    public MasVpnConfigChange() {
        super(MasVpnConfigChange.SCHEMA_ID);
    }

    public MasVpnConfigChange(JSONObject source) throws SchemaViolationException, JSONException {
        super(MasVpnConfigChange.SCHEMA_ID, source);

        if (!source.has("masVpnConfig"))
            throw new SchemaViolationException("JSON is missing required field: 'masVpnConfig'");
        this.masVpnConfig = new MasVpnConfig(source.getJSONObject("masVpnConfig"));
    }

    public static MasVpnConfigChange fromString(String json) throws SchemaViolationException, JSONException {
        return new MasVpnConfigChange(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Parent fields are written first, so a missing masVpnConfig throws only after that work
        // and nothing partial is returned.
        JSONObject json = super.toJSON();

        if (this.masVpnConfig == null)
            throw new SchemaViolationException("Required field not set: 'masVpnConfig'");
        json.put("masVpnConfig", this.masVpnConfig.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        // Only presence is checked here; the nested config's contents are not inspected by this
        // method.
        if (this.masVpnConfig == null)
            return false;

        return true;
    }

    public MasVpnConfig masVpnConfig;
}
