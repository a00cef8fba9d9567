package com.galvilio.ncp.web.client.auto.events.la.connectivity;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.ConnectionMethod;
import com.galvilio.ncp.web.client.auto.types.la.LinkState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/connectivity/masInterface").
 *
 * This class represents the Event message from the web service on an route event speaking that the connectivity state
 * of a MasInterface has changed.
 */
@SuppressWarnings("all")
public class MasInterface extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/connectivity/masInterface.json";

    public MasInterface() {
        super(MasInterface.SCHEMA_ID);
    }

    public MasInterface(JSONObject source) throws SchemaViolationException, JSONException {
        super(MasInterface.SCHEMA_ID, source);

        // Each required key is checked before it is read; a present but wrongly typed value throws
        // JSONException from the getter.
        if (!source.has("hostId"))
            throw new SchemaViolationException("JSON is missing required field: 'hostId'");
        this.hostId = source.getInt("hostId");
        if (!source.has("connectionAttempts"))
            throw new SchemaViolationException("JSON is missing required field: 'connectionAttempts'");
        this.connectionAttempts = source.getInt("connectionAttempts");
        if (!source.has("linkState"))
            throw new SchemaViolationException("JSON is missing required field: 'linkState'");
        this.linkState = new LinkState(source.getJSONObject("linkState"));
        // connectionMethod is the only optional field here, and isValid does not check it.
        if (source.has("connectionMethod"))
            this.connectionMethod = new ConnectionMethod(source.getJSONObject("connectionMethod"));
        if (!source.has("connectorState"))
            throw new SchemaViolationException("JSON is missing required field: 'connectorState'");
        // An unrecognised connectorState string becomes null instead of failing, so parsing
        // succeeds but isValid returns false and toJSON throws.
        this.connectorState = MasInterface.ConnectorState.fromString(source.getString("connectorState"));
    }

    public static MasInterface fromString(String json) throws SchemaViolationException, JSONException {
        return new MasInterface(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.hostId == null)
            throw new SchemaViolationException("Required field not set: 'hostId'");
        json.put("hostId", this.hostId);
        if (this.connectionAttempts == null)
            throw new SchemaViolationException("Required field not set: 'connectionAttempts'");
        json.put("connectionAttempts", this.connectionAttempts);
        if (this.linkState == null)
            throw new SchemaViolationException("Required field not set: 'linkState'");
        json.put("linkState", this.linkState.toJSON());
        // Omitted from the output when null, so a parsed event without it serializes without the
        // key.
        if (this.connectionMethod != null)
            json.put("connectionMethod", this.connectionMethod.toJSON());

        if (this.connectorState == null)
            throw new SchemaViolationException("Required field not set: 'connectorState'");
        json.put("connectorState", this.connectorState.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.hostId == null)
            return false;

        if (this.connectionAttempts == null)
            return false;

        if (this.linkState == null)
            return false;

        if (this.connectorState == null)
            return false;

        return true;
    }

    /**
     * The current state of the connector
     * - waiting: There exist credentials but no wireless connection to that connector type
     * - connecting: We are in the process of connecting.
     * - sleeping: Currently connected, but entering wake-on-radio mode to save battery
     * - inactive: No credentials.
     */
    public static enum ConnectorState {
        Inactive("Inactive"),
        Waiting("Waiting"),
        Connecting("Connecting"),
        Sleeping("Sleeping");

        ConnectorState(String s) {
            this.value = s;
        }

        /**
         * Compares against the capitalised wire values case-sensitively; "waiting" in lower case
         * returns null.
         */
        public static ConnectorState fromString(String s) {
            for (ConnectorState v : values()) {
                if (v.toString().equals(s))
                    return v;
            }
            return null;
        }

        public final String toJSON() {
            return this.value;
        }

        public final String toString() {
            return this.value;
        }

        private final String value;
    }

    /**
     * The Host id for this interface
     */
    public Integer hostId;

    /**
     * Number of attempts to connect on the interface
     */
    public Integer connectionAttempts;

    /**
     * The Link state for this interface
     */
    public LinkState linkState;

    /**
     * The current Connection Method for interface being watched
     */
    public ConnectionMethod connectionMethod;

    /**
     * The current state of the connector
     * - waiting: There exist credentials but no wireless connection to that connector type
     * - connecting: We are in the process of connecting.
     * - sleeping: Currently connected, but entering wake-on-radio mode to save battery
     * - inactive: No credentials.
     */
    public ConnectorState connectorState;
}
