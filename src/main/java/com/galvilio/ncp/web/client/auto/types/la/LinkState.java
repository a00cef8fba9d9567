/*
 * Reports one link: its numeric id, whether it is enabled and connected, and its kind. All four
 * JSON keys are required. The JSON constructor, toJSON and isValid each check them in the order
 * id, enabled, connected, type. The first two throw SchemaViolationException at the first gap,
 * while isValid returns false. The kind is held as the nested Type enum and written as its string.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkState extends Serializable {
    public Integer id;

    public Boolean enabled;

    public Boolean connected;

    public Type type;

    public LinkState() {
        super();
    }

    public LinkState(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        
        if ((!json.has("id"))) {
            throw new SchemaViolationException("JSON is missing required field: 'id'");
        }
 
        id = json.getInt("id");
        
        if ((!json.has("enabled"))) {
            throw new SchemaViolationException("JSON is missing required field: 'enabled'");
        }
 
        // getBoolean throws JSONException when the value cannot be read as a boolean, separately
        // from the missing-key check above.
        enabled = json.getBoolean("enabled");
        
        if ((!json.has("connected"))) {
            throw new SchemaViolationException("JSON is missing required field: 'connected'");
        }
 
        connected = json.getBoolean("connected");
        
        if ((!json.has("type"))) {
            throw new SchemaViolationException("JSON is missing required field: 'type'");
        }
 
        // A present key does not guarantee a value: an unknown string such as "Bluetooth" makes
        // type null. The parse then succeeds, yet the object fails isValid and toJSON throws for
        // 'type'.
        type = Type.fromString(json.getString("type"));
 
    }

    public static LinkState fromString(String jsonString) throws SchemaViolationException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new LinkState(json);
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (id == null) {
            throw new SchemaViolationException("Required field not set: 'id'");
        }
        json.put("id", id);

        if (enabled == null) {
            throw new SchemaViolationException("Required field not set: 'enabled'");
        }
        json.put("enabled", enabled);

        if (connected == null) {
            throw new SchemaViolationException("Required field not set: 'connected'");
        }
        json.put("connected", connected);

        // Unlike the other fields, type can already be null straight after parsing, through an
        // unmatched string.
        if (type == null) {
            throw new SchemaViolationException("Required field not set: 'type'");
        }
        json.put("type", type.toJSON());

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (id == null) {
            return false;
        }
        
        if (enabled == null) {
            return false;
        }
        
        if (connected == null) {
            return false;
        }
        
        if (type == null) {
            return false;
        }

        return true;
    }

    /**
     * "Unknown" is a real constant and maps to Type.Unknown, while unmatched text maps to null.
     */
    public static enum Type {
        Unknown ("Unknown"),
        
        Ethernet ("Ethernet"),
        
        WiFi ("WiFi"),
        
        Mobile ("Mobile"),
        
        MobileLTE ("MobileLTE"),
        
        DSRC ("DSRC");

        private final String value;
        
        /**
         * Matches exactly against the six names; wrong case such as "wifi", or null, returns null.
         */
        public static Type fromString(String v) {
            for (Type mv : Type.values()) {
                if (mv.value.equals(v)) {
                    return mv;
                }
            }

            return null;
        }
        
        Type(String v) {
            value = v;
        }
        
        public final String toJSON() {
            return value;
        }
            
        @Override
        public final String toString() {
            return value;
        }
    }
}
