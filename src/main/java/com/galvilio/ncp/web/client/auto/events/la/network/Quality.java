/*
 * Converts a quality event between JSON and two public fields, a network type and a set of quality
 * metrics, on top of the shared event fields that the base class reads and writes. The JSON
 * constructor, reached directly or through fromString, lets the base class parse its part first
 * and then requires both keys, throwing SchemaViolationException for the first one missing. toJSON
 * extends the base object the same way and refuses to emit output while either field is null.
 * isValid applies those null checks but returns false instead of throwing.
 */
package com.galvilio.ncp.web.client.auto.events.la.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.QualityMetrics;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quality Event
 */
public class Quality extends Event {

    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/network/quality.json";
    public NetworkType networkType;
    public QualityMetrics qualityMetrics;

    public Quality() {
        super(SCHEMA_ID);
    }

    /**
     * Presence is tested before each read, so a missing key gives a SchemaViolationException
     * naming the field. A qualityMetrics value that is not a JSON object instead makes
     * getJSONObject throw JSONException.
     */
    @SuppressWarnings("unused")
    public Quality(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(SCHEMA_ID, obj);

        /*
            "networkType": NetworkType
        */

        if (!obj.has("networkType"))
            throw new SchemaViolationException("JSON is missing required field: 'networkType'");

        this.networkType = NetworkType.fromString(obj.getString("networkType"));

        /*
            "qualityMetrics": QualityMetrics
        */

        if (!obj.has("qualityMetrics"))
            throw new SchemaViolationException("JSON is missing required field: 'qualityMetrics'");

        this.qualityMetrics = new QualityMetrics(obj.getJSONObject("qualityMetrics"));
    }

    /**
     * Malformed text makes the JSONObject constructor throw JSONException to the caller;
     * well-formed text then goes through the same field checks as the JSON constructor.
     */
    public static Quality fromString(final String str) throws SchemaViolationException, JSONException {
            return new Quality(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // The base fields are written first; if a required field is null, the throw discards this
        // partly filled object.
        final JSONObject obj = super.toJSON();

        if (this.networkType == null)
            throw new SchemaViolationException("Required field not set: 'networkType'");

        obj.put("networkType", this.networkType.toJSON());

        if (this.qualityMetrics == null)
            throw new SchemaViolationException("Required field not set: 'qualityMetrics'");

        obj.put("qualityMetrics", this.qualityMetrics.toJSON());

        return obj;
    }

    /**
     * This mirrors the toJSON checks, so a true result means toJSON will not reject either field
     * as unset.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.networkType == null)
            return false;

        if (this.qualityMetrics == null)
            return false;

        return true;
    }
}
