/*
 * Converts a subscriber history record to typed fields and back: the JSON constructor reads the
 * known keys and builds a DeviceState and a Data object when they are present, and toJSON writes
 * the non-null fields under the same keys. 'timestamp' and 'type' are required, so construction
 * and toJSON both throw SchemaViolationException when either is missing, and isValid returns
 * false. pathsChanged is copied between a JSON array and a Java list of strings.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.change.ChangeTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about past changes to the device subscriber
 */
public class History extends Serializable {
    public String subscriberId;
    
    /**
     * Kept as the raw string from the JSON; no date parsing or format check is done.
     */
    public String timestamp;
    
    public ChangeTypes type;
    
    public DeviceState deviceState;
    
    public Data data;
    
    public List<String> pathsChanged;
    
    public History() {
        super();
    }
    
    /**
     * The required keys are checked in this order, so a record that lacks both 'timestamp' and
     * 'type' reports only 'timestamp'.
     */
    public History(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("subscriberId")) {
            this.subscriberId = json.getString("subscriberId");
        }
        if (json.has("timestamp")) {
            this.timestamp = json.getString("timestamp");
        } else {
            throw new SchemaViolationException("JSON is missing required field: 'timestamp'");
        }
        
        if (json.has("type")) {
            this.type = ChangeTypes.fromString(json.getString("type"));
        } else {
            throw new SchemaViolationException("JSON is missing required field: 'type'");
        }
        
        // A nested deviceState must itself contain 'interfaces'; otherwise its constructor throws,
        // and this record fails to parse as well.
        if (json.has("deviceState")) {
            this.deviceState = new DeviceState(json.getJSONObject("deviceState"));
        }
        if (json.has("data")) {
            this.data = new Data(json.getJSONObject("data"));
        }
        // An empty JSON array gives an empty list rather than null, so toJSON writes it back as an
        // empty array; getString throws JSONException on an element that is not a string.
        if (json.has("pathsChanged")) {
            this.pathsChanged = new ArrayList<String>();
            JSONArray array = json.getJSONArray("pathsChanged");
            for (int i = 0; i < array.length(); i++) {
                this.pathsChanged.add(array.getString(i));
            }
        }
    }
    
    public static History fromString(String json) throws SchemaViolationException, JSONException {
        return new History(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this.subscriberId != null) {
            json.put("subscriberId", this.subscriberId);
        }
        
        if (this.timestamp != null) {
            json.put("timestamp", this.timestamp);
        } else {
            throw new SchemaViolationException("Required field not set: 'timestamp'");
        }
        
        if (this.type != null) {
            json.put("type", this.type.toJSON());
        } else {
            throw new SchemaViolationException("Required field not set: 'type'");
        }
        
        if (this.deviceState != null) {
            json.put("deviceState", this.deviceState.toJSON());
        }
        
        if (this.data != null) {
            json.put("data", this.data.toJSON());
        }
        
        // Copies the list into a new JSONArray in the same order; a null list leaves the key out.
        if (this.pathsChanged != null) {
            JSONArray array = new JSONArray();
            for (String itr : this.pathsChanged) {
                array.put(itr);
            }
            json.put("pathsChanged", array);
        }
        
        return json;
    }
    
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (this.timestamp == null) {
            return false;
        }
        
        if (this.type == null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Has no fields of its own: parsing and writing go entirely through the base class, and
     * isValid adds no checks beyond it.
     */
    public static class Data extends Serializable {
        public Data() {
            super();
        }
        
        public Data(JSONObject json) throws SchemaViolationException, JSONException {
            super(json);
        }
        
        public static Data fromString(String json) throws SchemaViolationException, JSONException {
            return new Data(new JSONObject(json));
        }
        
        @Override
        public JSONObject toJSON() throws SchemaViolationException, JSONException {
            JSONObject json = super.toJSON();
            
            return json;
        }
        
        @Override
        public boolean isValid() {
            if (!super.isValid()) {
                return false;
            }
            
            return true;
        }
        
    }
}
