/*
 * Converts per-host link metrics between JSON and three optional integer fields: the constructor
 * reads each key when present, toJSON writes each non-null field, and isValid adds no checks
 * beyond the base class, so an empty object is valid.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about Link Quality metrics per host
 */
public class HostMetrics extends Serializable {
    /**
     * Boxed Integer, so null marks a metric that was not reported and stays distinct from zero.
     */
    public Integer sendRate;
    
    public Integer receiveRate;
    
    public Integer passivePacketLoss;
    
    public HostMetrics() {
        super();
    }
    
    /**
     * getInt throws JSONException when a present key is not numeric; an absent key leaves its
     * field null, and toJSON omits a null field.
     */
    public HostMetrics(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("sendRate")) {
            this.sendRate = json.getInt("sendRate");
        }
        if (json.has("receiveRate")) {
            this.receiveRate = json.getInt("receiveRate");
        }
        if (json.has("passivePacketLoss")) {
            this.passivePacketLoss = json.getInt("passivePacketLoss");
        }
    }
    
    public static HostMetrics fromString(String json) throws SchemaViolationException, JSONException {
        return new HostMetrics(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this.sendRate != null) {
            json.put("sendRate", this.sendRate);
        }
        
        if (this.receiveRate != null) {
            json.put("receiveRate", this.receiveRate);
        }
        
        if (this.passivePacketLoss != null) {
            json.put("passivePacketLoss", this.passivePacketLoss);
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
