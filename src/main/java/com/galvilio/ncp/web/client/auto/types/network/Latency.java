/*
 * Carries two optional decimal latency values between JSON and nullable public fields. The
 * JSONObject constructor sets each only when its key is present, toJSON writes each only when
 * non-null, and isValid adds no check beyond the base class. fromString parses text into the
 * constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "Latency",
    "required": [],
    "properties": {
        "avgLatencyMs": {
            "type": "number"
        },
        "maxLatencyMs": {
            "type": "number"
        }
    }
}*/
public class Latency extends Serializable {
    public Double avgLatencyMs;
    public Double maxLatencyMs;

    public Latency() {}

    public Latency(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        // getDouble widens integers, so "avgLatencyMs": 20 is stored as 20.0; the two values are
        // read independently, with no comparison between them.
        if (jsonObject.has("avgLatencyMs"))
            this.avgLatencyMs = jsonObject.getDouble("avgLatencyMs");

        if (jsonObject.has("maxLatencyMs"))
            this.maxLatencyMs = jsonObject.getDouble("maxLatencyMs");
    }

    public static Latency fromString(String input) throws SchemaViolationException, JSONException {
        return new Latency(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.avgLatencyMs != null)
            jsonObject.put("avgLatencyMs", this.avgLatencyMs);

        if (this.maxLatencyMs != null)
            jsonObject.put("maxLatencyMs", this.maxLatencyMs);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        return true;
    }
}
