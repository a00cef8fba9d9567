/*
 * Converts a VPN on/off event between JSON and a single Boolean. The JSONObject constructor
 * requires "isVpnEnabled", toJSON writes it after the parent's fields, and isValid is false when
 * the parent check fails or the flag is unset.
 */
package com.galvilio.ncp.web.client.auto.events.la.connectivity;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/connectivity/vpnState").
 *
 * This class represents the Event message from the web service carrying whether the VPN is enabled.
 */
@SuppressWarnings("all")
public class VpnState extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/connectivity/vpnState.json";

    public VpnState() {
        super(VpnState.SCHEMA_ID);
    }

    public VpnState(JSONObject source) throws SchemaViolationException, JSONException {
        super(VpnState.SCHEMA_ID, source);

        if (!source.has("isVpnEnabled"))
            throw new SchemaViolationException("JSON is missing required field: 'isVpnEnabled'");
        // The boxed Boolean stays null on a default-constructed event, which is how toJSON and
        // isValid tell unset from false.
        this.isVpnEnabled = source.getBoolean("isVpnEnabled");
    }

    /**
     * Parses the text with JSONObject first, so malformed JSON raises JSONException before any
     * schema check.
     */
    public static VpnState fromString(String json) throws SchemaViolationException, JSONException {
        return new VpnState(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.isVpnEnabled == null)
            throw new SchemaViolationException("Required field not set: 'isVpnEnabled'");
        json.put("isVpnEnabled", this.isVpnEnabled);

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        // An explicit false is valid; only a null flag fails.
        if (this.isVpnEnabled == null)
            return false;

        return true;
    }

    /**
     * Is VPN enabled?
     */
    public Boolean isVpnEnabled;
}
