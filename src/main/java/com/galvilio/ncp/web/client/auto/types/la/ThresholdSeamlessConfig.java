/*
 * Carries eight optional thresholds (one boolean, four integers and three decimals) between JSON
 * and nullable public fields. The JSONObject constructor copies only keys that are present and
 * leaves the rest null. toJSON writes only fields that are non-null, so a key absent on input
 * stays absent on output. isValid adds no check beyond the base class, and fromString parses text
 * into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "ThresholdSeamlessConfig",
    "required": [],
    "properties": {
        "matchAll": {
            "type": "boolean"
        },
        "latency": {
            "type": "integer"
        },
        "jitter": {
            "type": "integer"
        },
        "activePktLoss": {
            "type": "integer"
        },
        "qns": {
            "type": "integer"
        },
        "mosVoip": {
            "type": "number"
        },
        "mosVideo": {
            "type": "number"
        },
        "mosWeb": {
            "type": "number"
        }
    }
}*/
public class ThresholdSeamlessConfig extends Serializable {
    /**
     * Boxed types let null stand for a threshold that was not given, kept apart from false or 0.
     */
    public Boolean matchAll;
    public Integer latency;
    public Integer jitter;
    public Integer activePktLoss;
    public Integer qns;
    public Double mosVoip;
    public Double mosVideo;
    public Double mosWeb;

    public ThresholdSeamlessConfig() {}

    /**
     * A key holding JSON null still counts as present under has, so the getter then throws
     * JSONException instead of leaving the field null; the same happens for a wrong kind of value,
     * such as "latency": "high".
     */
    public ThresholdSeamlessConfig(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (jsonObject.has("matchAll"))
            this.matchAll = jsonObject.getBoolean("matchAll");

        if (jsonObject.has("latency"))
            this.latency = jsonObject.getInt("latency");

        if (jsonObject.has("jitter"))
            this.jitter = jsonObject.getInt("jitter");

        if (jsonObject.has("activePktLoss"))
            this.activePktLoss = jsonObject.getInt("activePktLoss");

        if (jsonObject.has("qns"))
            this.qns = jsonObject.getInt("qns");

        // getDouble widens JSON integers, so a mosVoip of 4 is stored as 4.0.
        if (jsonObject.has("mosVoip"))
            this.mosVoip = jsonObject.getDouble("mosVoip");

        if (jsonObject.has("mosVideo"))
            this.mosVideo = jsonObject.getDouble("mosVideo");

        if (jsonObject.has("mosWeb"))
            this.mosWeb = jsonObject.getDouble("mosWeb");
    }

    public static ThresholdSeamlessConfig fromString(String input) throws SchemaViolationException, JSONException {
        return new ThresholdSeamlessConfig(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        // A null field is skipped here, not reported, so an instance from the no-argument
        // constructor adds no keys of this class to the output.
        if (this.matchAll != null)
            jsonObject.put("matchAll", this.matchAll);

        if (this.latency != null)
            jsonObject.put("latency", this.latency);

        if (this.jitter != null)
            jsonObject.put("jitter", this.jitter);

        if (this.activePktLoss != null)
            jsonObject.put("activePktLoss", this.activePktLoss);

        if (this.qns != null)
            jsonObject.put("qns", this.qns);

        if (this.mosVoip != null)
            jsonObject.put("mosVoip", this.mosVoip);

        if (this.mosVideo != null)
            jsonObject.put("mosVideo", this.mosVideo);

        if (this.mosWeb != null)
            jsonObject.put("mosWeb", this.mosWeb);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        return true;
    }
}
