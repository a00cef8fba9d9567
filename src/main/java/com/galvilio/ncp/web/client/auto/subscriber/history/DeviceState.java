/*
 * Converts a device-state JSON object to typed fields and back. The JSON constructor reads each
 * known key only when it is present, and toJSON writes each non-null field under the same key.
 * Nested objects are built by their own JSON constructors and written by their own toJSON, so any
 * exception they throw propagates out of these methods. Only 'interfaces' is required; every other
 * field stays null when its key is absent and is then left out of the output.
 */
package com.galvilio.ncp.web.client.auto.subscriber.history;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.location.Cell;
import com.galvilio.ncp.web.client.auto.types.location.Coordinate;
import com.galvilio.ncp.web.client.auto.types.network.MobileNetworkTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A struct that holds information about the current state of the device
 */
public class DeviceState extends Serializable {
    /**
     * Every field is a boxed or reference type so that null can mean the key was absent; toJSON
     * skips null fields instead of writing a default.
     */
    public Integer radius;
    
    public Integer wifiLinkSpeedMbps;
    
    public Integer batteryLevel;
    
    public Boolean batteryCharging;
    
    public Coordinate coordinate;
    
    public Cell cell;
    
    public MobileNetworkTypes mobileNetworkType;
    
    public InterfacesData interfaces;
    
    public MobileService mobileService;
    
    public TunnelState tunnelState;
    
    /**
     * Maps each constant to its JSON string; fromString matches that string, not the constant
     * name, and both toJSON and toString return it.
     */
    public enum MobileService {
        Unknown("unknown"),
        InService("inService"),
        OutOfService("outOfService"),
        EmergencyOnly("emergencyOnly"),
        PowerOff("powerOff");
        
        private final String value;
        
        MobileService(String value) {
            this.value = value;
        }
        
        /**
         * Searches the constants one by one and compares the stored string exactly, so matching is
         * case sensitive: 'inService' gives InService, while 'InService' or any unlisted string
         * gives null.
         */
        public static MobileService fromString(String value) {
            for (MobileService e : MobileService.values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
        
        public final String toJSON() {
            return this.value;
        }
        
        @Override
        public final String toString() {
            return this.value;
            
        }
        
    }
    public enum TunnelState {
        Disconnected("disconnected"),
        Connecting("connecting"),
        Connected("connected"),
        Unknown("unknown");
        
        private final String value;
        
        TunnelState(String value) {
            this.value = value;
        }
        
        public static TunnelState fromString(String value) {
            for (TunnelState e : TunnelState.values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return null;
        }
        
        public final String toJSON() {
            return this.value;
        }
        
        @Override
        public final String toString() {
            return this.value;
            
        }
        
    }
    public DeviceState() {
        super();
    }
    
    /**
     * Each optional key is read only when present; getInt and getBoolean throw JSONException when
     * a present value has the wrong type.
     */
    public DeviceState(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        if (json.has("radius")) {
            this.radius = json.getInt("radius");
        }
        if (json.has("wifiLinkSpeedMbps")) {
            this.wifiLinkSpeedMbps = json.getInt("wifiLinkSpeedMbps");
        }
        if (json.has("batteryLevel")) {
            this.batteryLevel = json.getInt("batteryLevel");
        }
        if (json.has("batteryCharging")) {
            this.batteryCharging = json.getBoolean("batteryCharging");
        }
        if (json.has("coordinate")) {
            this.coordinate = new Coordinate(json.getJSONObject("coordinate"));
        }
        if (json.has("cell")) {
            this.cell = new Cell(json.getJSONObject("cell"));
        }
        if (json.has("mobileNetworkType")) {
            this.mobileNetworkType = MobileNetworkTypes.fromString(json.getString("mobileNetworkType"));
        }
        // The required key is checked partway through parsing, so the fields read before it are
        // lost along with the object when the SchemaViolationException is thrown.
        if (json.has("interfaces")) {
            this.interfaces = new InterfacesData(json.getJSONObject("interfaces"));
        } else {
            throw new SchemaViolationException("JSON is missing required field: 'interfaces'");
        }
        
        // An unrecognised mobileService or tunnelState string leaves the field null, so a later
        // toJSON drops the key instead of echoing the original value.
        if (json.has("mobileService")) {
            this.mobileService = MobileService.fromString(json.getString("mobileService"));
        }
        if (json.has("tunnelState")) {
            this.tunnelState = TunnelState.fromString(json.getString("tunnelState"));
        }
    }
    
    public static DeviceState fromString(String json) throws SchemaViolationException, JSONException {
        return new DeviceState(new JSONObject(json));
    }
    
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (this.radius != null) {
            json.put("radius", this.radius);
        }
        
        if (this.wifiLinkSpeedMbps != null) {
            json.put("wifiLinkSpeedMbps", this.wifiLinkSpeedMbps);
        }
        
        if (this.batteryLevel != null) {
            json.put("batteryLevel", this.batteryLevel);
        }
        
        if (this.batteryCharging != null) {
            json.put("batteryCharging", this.batteryCharging);
        }
        
        if (this.coordinate != null) {
            json.put("coordinate", this.coordinate.toJSON());
        }
        
        if (this.cell != null) {
            json.put("cell", this.cell.toJSON());
        }
        
        if (this.mobileNetworkType != null) {
            json.put("mobileNetworkType", this.mobileNetworkType.toJSON());
        }
        
        // A null interfaces aborts the whole write even though earlier keys were already put;
        // interfaces.toJSON can also throw, for example when a nested InterfaceData has no state.
        if (this.interfaces != null) {
            json.put("interfaces", this.interfaces.toJSON());
        } else {
            throw new SchemaViolationException("Required field not set: 'interfaces'");
        }
        
        if (this.mobileService != null) {
            json.put("mobileService", this.mobileService.toJSON());
        }
        
        if (this.tunnelState != null) {
            json.put("tunnelState", this.tunnelState.toJSON());
        }
        
        return json;
    }
    
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (this.interfaces == null) {
            return false;
        }
        
        return true;
    }
    
}
