/*
 * Converts one network link's JSON description to typed fields and back. The constructor reads
 * each key when present, builds MobileNetworkId and QualityMetrics objects for the nested keys,
 * and passes the string values of state, portalState and secType through each enum's fromString.
 * toJSON writes every non-null field under the same key. 'state' is the only required field: when
 * it is missing the constructor and toJSON throw SchemaViolationException, and isValid returns
 * false.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.network.MobileNetworkId;
import com.galvilio.ncp.web.client.auto.types.network.NetworkSecurityTypes;
import com.galvilio.ncp.web.client.auto.types.network.NetworkStates;
import com.galvilio.ncp.web.client.auto.types.portal.States;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about a link interface (4g, wifi, lte)
 */
public class InterfaceData extends Serializable {
    /**
     * Read as given; it plays no part in which key the enclosing InterfacesData stores this object
     * under.
     */
    public String name;
    
    public Boolean roaming;
    
    public String simIccId;
    
    /**
     * quality and hotspot are stored exactly as getInt returns them; no range is enforced here.
     */
    public Integer quality;
    
    public Integer hotspot;
    
    public NetworkStates state;
    
    public States portalState;
    
    /**
     * Parsed from its own nested object, independent of currentProvider; either one may be absent.
     */
    public MobileNetworkId homeProvider;
    
    public MobileNetworkId currentProvider;
    
    public String bssid;
    
    public NetworkSecurityTypes secType;
    
    public QualityMetrics qualityMetrics;
    
    public InterfaceData() {
        super();
    }
    
    /**
     * Keys are read in declaration order and the required 'state' check comes partway through, so
     * the fields read before it are lost with the object when it throws.
     */
    public InterfaceData(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("name")) {
            this.name = json.getString("name");
        }
        if (json.has("roaming")) {
            this.roaming = json.getBoolean("roaming");
        }
        if (json.has("simIccId")) {
            this.simIccId = json.getString("simIccId");
        }
        if (json.has("quality")) {
            this.quality = json.getInt("quality");
        }
        if (json.has("hotspot")) {
            this.hotspot = json.getInt("hotspot");
        }
        // The presence check covers only the key; the value goes through NetworkStates.fromString,
        // and its result is stored as returned.
        if (json.has("state")) {
            this.state = NetworkStates.fromString(json.getString("state"));
        } else {
            throw new SchemaViolationException("JSON is missing required field: 'state'");
        }
        
        if (json.has("portalState")) {
            this.portalState = States.fromString(json.getString("portalState"));
        }
        if (json.has("homeProvider")) {
            this.homeProvider = new MobileNetworkId(json.getJSONObject("homeProvider"));
        }
        if (json.has("currentProvider")) {
            this.currentProvider = new MobileNetworkId(json.getJSONObject("currentProvider"));
        }
        if (json.has("bssid")) {
            this.bssid = json.getString("bssid");
        }
        if (json.has("secType")) {
            this.secType = NetworkSecurityTypes.fromString(json.getString("secType"));
        }
        // Parsing the nested qualityMetrics can throw JSONException from its own getInt calls, and
        // that also aborts this constructor.
        if (json.has("qualityMetrics")) {
            this.qualityMetrics = new QualityMetrics(json.getJSONObject("qualityMetrics"));
        }
    }
    
    public static InterfaceData fromString(String json) throws SchemaViolationException, JSONException {
        return new InterfaceData(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this.name != null) {
            json.put("name", this.name);
        }
        
        if (this.roaming != null) {
            json.put("roaming", this.roaming);
        }
        
        if (this.simIccId != null) {
            json.put("simIccId", this.simIccId);
        }
        
        if (this.quality != null) {
            json.put("quality", this.quality);
        }
        
        if (this.hotspot != null) {
            json.put("hotspot", this.hotspot);
        }
        
        if (this.state != null) {
            json.put("state", this.state.toJSON());
        } else {
            throw new SchemaViolationException("Required field not set: 'state'");
        }
        
        if (this.portalState != null) {
            json.put("portalState", this.portalState.toJSON());
        }
        
        if (this.homeProvider != null) {
            json.put("homeProvider", this.homeProvider.toJSON());
        }
        
        if (this.currentProvider != null) {
            json.put("currentProvider", this.currentProvider.toJSON());
        }
        
        if (this.bssid != null) {
            json.put("bssid", this.bssid);
        }
        
        if (this.secType != null) {
            json.put("secType", this.secType.toJSON());
        }
        
        if (this.qualityMetrics != null) {
            json.put("qualityMetrics", this.qualityMetrics.toJSON());
        }
        
        return json;
    }
    
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (this.state == null) {
            return false;
        }
        
        return true;
    }
    
}
