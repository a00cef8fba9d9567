/*
 * Converts a traffic event between JSON and four required fields: transmit and receive megabyte
 * deltas, a network type, and a traffic type. Parsing checks keys in a fixed order
 * (txMegabytesDelta, rxMegabytesDelta, networkType, trafficType) and stops with
 * SchemaViolationException at the first key missing. The nested TrafficType enum maps each
 * constant to the exact string used in JSON and back. toJSON writes all four fields after the base
 * event fields and throws when any is null. isValid returns false in the same cases.
 */
package com.galvilio.ncp.web.client.auto.events.la.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traffic Event
 */
public class Traffic extends Event {

    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/network/traffic.json";

    public Traffic() {
        super(SCHEMA_ID);
    }

    @SuppressWarnings("unused")
    public Traffic(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(SCHEMA_ID, obj);

        /*
            "txMegabytesDelta": double
        */

        if (!obj.has("txMegabytesDelta"))
            throw new SchemaViolationException("JSON is missing required field: 'txMegabytesDelta'");

        // getDouble returns a primitive that is boxed into the Double field; a JSON integer such
        // as 3 is stored as 3.0.
        this.txMegabytesDelta = obj.getDouble("txMegabytesDelta");

        /*
            "rxMegabytesDelta": double
        */

        if (!obj.has("rxMegabytesDelta"))
            throw new SchemaViolationException("JSON is missing required field: 'rxMegabytesDelta'");

        this.rxMegabytesDelta = obj.getDouble("rxMegabytesDelta");

        /*
            "networkType": NetworkType
        */

        if (!obj.has("networkType"))
            throw new SchemaViolationException("JSON is missing required field: 'networkType'");

        this.networkType = NetworkType.fromString(obj.getString("networkType"));

        /*
            "trafficType": TrafficType
        */

        if (!obj.has("trafficType"))
            throw new SchemaViolationException("JSON is missing required field: 'trafficType'");

        // A string matching no TrafficType constant is stored as null without an error. Such an
        // object then fails isValid, and toJSON throws "Required field not set: 'trafficType'".
        this.trafficType = TrafficType.fromString(obj.getString("trafficType"));
    }

    /**
     * Each constant carries its literal JSON string, and both toJSON and toString return that
     * string, so the mapping lives in one place.
     */
    public enum TrafficType {
        MasTraffic("MasTraffic"),
        DeviceTraffic("DeviceTraffic");

        private final String val;

        TrafficType(final String val) {
            this.val = val;
        }

        public final String toJSON() {
            return this.val;
        }

        /**
         * A linear, case-sensitive scan over the constants. "DeviceTraffic" returns DeviceTraffic,
         * while "devicetraffic" or a null argument returns null because no constant's string
         * equals it.
         */
        public static TrafficType fromString(final String str) {
            for (TrafficType c : TrafficType.values())
                if (c.val.equals(str))
                    return c;

            return null;
        }

        @Override
        public final String toString() {
            return this.val;
        }
    }

    public static Traffic fromString(final String str) throws SchemaViolationException, JSONException {
        return new Traffic(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        final JSONObject obj = super.toJSON();

        // Only null counts as unset, so a delta of 0.0 is a legitimate value and is written like
        // any other.
        if (this.txMegabytesDelta == null)
            throw new SchemaViolationException("Required field not set: 'txMegabytesDelta'");

        obj.put("txMegabytesDelta", this.txMegabytesDelta);

        if (this.rxMegabytesDelta == null)
            throw new SchemaViolationException("Required field not set: 'rxMegabytesDelta'");

        obj.put("rxMegabytesDelta", this.rxMegabytesDelta);

        if (this.networkType == null)
            throw new SchemaViolationException("Required field not set: 'networkType'");

        obj.put("networkType", this.networkType.toJSON());

        if (this.trafficType == null)
            throw new SchemaViolationException("Required field not set: 'trafficType'");

        obj.put("trafficType", this.trafficType.toJSON());

        return obj;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.txMegabytesDelta == null)
            return false;

        if (this.rxMegabytesDelta == null)
            return false;

        if (this.networkType == null)
            return false;

        if (this.trafficType == null)
            return false;

        return true;
    }

    /**
     * Boxed types let null mark an unset field; the no-argument constructor leaves all four null
     * until the caller assigns them.
     */
    public Double txMegabytesDelta;
    public Double rxMegabytesDelta;
    public NetworkType networkType;
    public TrafficType trafficType;
}
