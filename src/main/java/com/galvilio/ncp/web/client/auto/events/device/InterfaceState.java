/*
 * Maps a device interface-state event between JSON and a typed object. The JSONObject constructor
 * reads the required "state" string into the State enum, toJSON writes it back on top of the
 * parent's output, and isValid reports whether a state is set. An unset or unrecognised state
 * makes toJSON throw and isValid return false.
 */
package com.galvilio.ncp.web.client.auto.events.device;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.NetworkEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/device/interfaceState").
 *
 * This class contains the new state of the interface.
 */
@SuppressWarnings("all")
public class InterfaceState extends NetworkEvent {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/device/interfaceState.json";

    public InterfaceState() {
        super(InterfaceState.SCHEMA_ID);
    }

    public InterfaceState(JSONObject source) throws SchemaViolationException, JSONException {
        super(InterfaceState.SCHEMA_ID, source);

        if (!source.has("state"))
            throw new SchemaViolationException("JSON is missing required field: 'state'");
        // An unrecognised string, such as "Enabled" with a capital E, matches no constant and
        // leaves state null rather than failing here.
        this.state = InterfaceState.State.fromString(source.getString("state"));
    }

    public static InterfaceState fromString(String json) throws SchemaViolationException, JSONException {
        return new InterfaceState(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // The parent's JSON is built first, and if state is null the exception below discards it.
        JSONObject json = super.toJSON();

        if (this.state == null)
            throw new SchemaViolationException("Required field not set: 'state'");
        json.put("state", this.state.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.state == null)
            return false;

        return true;
    }

    /**
     * Interface state.
     */
    public enum State {
        Enabled("enabled"),
        Disabled("disabled");

        State(String s) {
            this.value = s;
        }

        public static State fromString(String s) {
            for (State v : values()) {
                // Matching is exact and case-sensitive against the wire value, so "disabled"
                // yields Disabled.
                if (v.toString().equals(s))
                    return v;
            }
            return null;
        }

        /**
         * Serialises to the same lowercase wire string that fromString accepts, so values
         * round-trip.
         */
        public final String toJSON() {
            return this.value;
        }

        public final String toString() {
            return this.value;
        }

        private final String value;
    }

    /**
     * Interface state.
     */
    public State state;
}
