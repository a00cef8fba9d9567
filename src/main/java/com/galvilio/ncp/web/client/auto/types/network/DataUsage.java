/*
 * Carries five required fields between JSON and public fields: durationMs and the two packet
 * counts as Integer, and rxB and txB as Double. The JSONObject constructor reads the keys in
 * declaration order and stops at the first missing one with SchemaViolationException. toJSON
 * checks and writes in the same order and throws on the first null, and isValid returns false if
 * any of the five is null. fromString parses text into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "DataUsage",
    "required": [
        "durationMs",
        "rxB",
        "txB",
        "rxPackets",
        "txPackets"
    ],
    "properties": {
        "durationMs": {
            "type": "integer"
        },
        "rxB": {
            "type": "number"
        },
        "txB": {
            "type": "number"
        },
        "rxPackets": {
            "type": "integer"
        },
        "txPackets": {
            "type": "integer"
        }
    }
}*/
public class DataUsage extends Serializable {
    /**
     * As an Integer this holds at most 2,147,483,647, which as milliseconds is about 24.8 days.
     */
    public Integer durationMs;
    /**
     * The byte totals are Double rather than Integer, so values past the int range fit; a JSON
     * 1500 is stored as 1500.0.
     */
    public Double rxB;
    public Double txB;
    public Integer rxPackets;
    public Integer txPackets;

    public DataUsage() {}

    /**
     * Input lacking both rxB and txPackets reports only rxB, since reading stops at the first
     * absent key and the partly filled object never reaches the caller.
     */
    public DataUsage(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (!jsonObject.has("durationMs"))
            throw new SchemaViolationException("JSON is missing required field: 'durationMs'");
        this.durationMs = jsonObject.getInt("durationMs");

        if (!jsonObject.has("rxB"))
            throw new SchemaViolationException("JSON is missing required field: 'rxB'");
        this.rxB = jsonObject.getDouble("rxB");

        if (!jsonObject.has("txB"))
            throw new SchemaViolationException("JSON is missing required field: 'txB'");
        this.txB = jsonObject.getDouble("txB");

        if (!jsonObject.has("rxPackets"))
            throw new SchemaViolationException("JSON is missing required field: 'rxPackets'");
        this.rxPackets = jsonObject.getInt("rxPackets");

        if (!jsonObject.has("txPackets"))
            throw new SchemaViolationException("JSON is missing required field: 'txPackets'");
        this.txPackets = jsonObject.getInt("txPackets");
    }

    public static DataUsage fromString(String input) throws SchemaViolationException, JSONException {
        return new DataUsage(new JSONObject(input));
    }

    /**
     * If a later field is null, the exception discards the partly filled jsonObject, so callers
     * never get output with only some of the five keys.
     */
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.durationMs == null)
            throw new SchemaViolationException("Required field not set: 'durationMs'");
        jsonObject.put("durationMs", this.durationMs);

        if (this.rxB == null)
            throw new SchemaViolationException("Required field not set: 'rxB'");
        jsonObject.put("rxB", this.rxB);

        if (this.txB == null)
            throw new SchemaViolationException("Required field not set: 'txB'");
        jsonObject.put("txB", this.txB);

        if (this.rxPackets == null)
            throw new SchemaViolationException("Required field not set: 'rxPackets'");
        jsonObject.put("rxPackets", this.rxPackets);

        if (this.txPackets == null)
            throw new SchemaViolationException("Required field not set: 'txPackets'");
        jsonObject.put("txPackets", this.txPackets);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.durationMs == null) return false;
        if (this.rxB == null) return false;
        if (this.txB == null) return false;
        if (this.rxPackets == null) return false;
        if (this.txPackets == null) return false;
        return true;
    }
}
