/*
 * Groups up to three link descriptions under the JSON keys '4g', 'lte' and 'wifi', parsing each
 * present key into an InterfaceData and writing each non-null one back through its toJSON. None of
 * the three is required, so an empty object parses to all nulls and isValid adds nothing beyond
 * the base class.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about network links
 */
public class InterfacesData extends Serializable {
    /**
     * Java identifiers cannot start with a digit, so the '4g' key is held in _4g; the key string,
     * not the field name, is what gets read and written.
     */
    public InterfaceData _4g;
    
    public InterfaceData lte;
    
    public InterfaceData wifi;
    
    public InterfacesData() {
        super();
    }
    
    public InterfacesData(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("4g")) {
            this._4g = new InterfaceData(json.getJSONObject("4g"));
        }
        if (json.has("lte")) {
            this.lte = new InterfaceData(json.getJSONObject("lte"));
        }
        if (json.has("wifi")) {
            this.wifi = new InterfaceData(json.getJSONObject("wifi"));
        }
    }
    
    public static InterfacesData fromString(String json) throws SchemaViolationException, JSONException {
        return new InterfacesData(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this._4g != null) {
            json.put("4g", this._4g.toJSON());
        }
        
        if (this.lte != null) {
            json.put("lte", this.lte.toJSON());
        }
        
        if (this.wifi != null) {
            json.put("wifi", this.wifi.toJSON());
        }
        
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
