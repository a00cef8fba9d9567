/*
 * Converts link-quality measurements between JSON and typed fields: six optional integers plus
 * client and server HostMetrics objects. The constructor reads each key only when it is present,
 * toJSON writes each non-null field under the same key, and the nested HostMetrics are parsed and
 * written by their own methods. No field is required, so isValid adds nothing beyond the base
 * class.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about Link Quality metrics
 */
public class QualityMetrics extends Serializable {
    /**
     * All the integers are boxed, so a missing measurement stays null and is left out of the
     * output instead of being written as zero.
     */
    public Integer latency;
    
    public Integer jitter;
    
    public Integer activePacketLoss;
    
    public Integer wifiRssi;
    
    public Integer mobileSignalStrength;
    
    public Integer errorRate;
    
    /**
     * client and server share the HostMetrics type and are parsed separately, each from its own
     * nested object.
     */
    public HostMetrics client;
    
    public HostMetrics server;
    
    public QualityMetrics() {
        super();
    }
    
    /**
     * getInt throws JSONException for a present key whose value is not numeric, and a failure in a
     * nested HostMetrics propagates out, so one bad value fails the whole parse.
     */
    public QualityMetrics(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("latency")) {
            this.latency = json.getInt("latency");
        }
        if (json.has("jitter")) {
            this.jitter = json.getInt("jitter");
        }
        if (json.has("activePacketLoss")) {
            this.activePacketLoss = json.getInt("activePacketLoss");
        }
        if (json.has("wifiRssi")) {
            this.wifiRssi = json.getInt("wifiRssi");
        }
        if (json.has("mobileSignalStrength")) {
            this.mobileSignalStrength = json.getInt("mobileSignalStrength");
        }
        if (json.has("errorRate")) {
            this.errorRate = json.getInt("errorRate");
        }
        if (json.has("client")) {
            this.client = new HostMetrics(json.getJSONObject("client"));
        }
        if (json.has("server")) {
            this.server = new HostMetrics(json.getJSONObject("server"));
        }
    }
    
    /**
     * Malformed text fails in the JSONObject constructor with JSONException before any field is
     * read.
     */
    public static QualityMetrics fromString(String json) throws SchemaViolationException, JSONException {
        return new QualityMetrics(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this.latency != null) {
            json.put("latency", this.latency);
        }
        
        if (this.jitter != null) {
            json.put("jitter", this.jitter);
        }
        
        if (this.activePacketLoss != null) {
            json.put("activePacketLoss", this.activePacketLoss);
        }
        
        if (this.wifiRssi != null) {
            json.put("wifiRssi", this.wifiRssi);
        }
        
        if (this.mobileSignalStrength != null) {
            json.put("mobileSignalStrength", this.mobileSignalStrength);
        }
        
        if (this.errorRate != null) {
            json.put("errorRate", this.errorRate);
        }
        
        if (this.client != null) {
            json.put("client", this.client.toJSON());
        }
        
        if (this.server != null) {
            json.put("server", this.server.toJSON());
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
