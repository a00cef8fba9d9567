/*
 * Carries three required fields between JSON and public fields: the integers mcc and mnc and the
 * boolean pcsDigit. The JSONObject constructor reads them in that order and throws
 * SchemaViolationException at the first missing key. toJSON throws the same at the first null
 * field, and isValid returns false if any is null. fromString parses text into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "MobileNetworkId",
    "required": [
        "mcc",
        "mnc",
        "pcsDigit"
    ],
    "properties": {
        "mcc": {
            "type": "integer"
        },
        "mnc": {
            "type": "integer"
        },
        "pcsDigit": {
            "type": "boolean"
        }
    }
}*/
public class MobileNetworkId extends Serializable {
    /**
     * Held as an Integer, so leading zeros cannot be kept: a code written with them comes back
     * from toJSON without them.
     */
    public Integer mcc;
    public Integer mnc;
    /**
     * Boolean rather than boolean, so an unset value is null and caught by toJSON and isValid
     * instead of silently defaulting to false.
     */
    public Boolean pcsDigit;

    public MobileNetworkId() {}

    /**
     * An input lacking mnc and pcsDigit reports mnc only, since the checks run in field order.
     */
    public MobileNetworkId(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (!jsonObject.has("mcc"))
            throw new SchemaViolationException("JSON is missing required field: 'mcc'");
        this.mcc = jsonObject.getInt("mcc");

        if (!jsonObject.has("mnc"))
            throw new SchemaViolationException("JSON is missing required field: 'mnc'");
        this.mnc = jsonObject.getInt("mnc");

        if (!jsonObject.has("pcsDigit"))
            throw new SchemaViolationException("JSON is missing required field: 'pcsDigit'");
        this.pcsDigit = jsonObject.getBoolean("pcsDigit");
    }

    public static MobileNetworkId fromString(String input) throws SchemaViolationException, JSONException {
        return new MobileNetworkId(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.mcc == null)
            throw new SchemaViolationException("Required field not set: 'mcc'");
        jsonObject.put("mcc", this.mcc);

        if (this.mnc == null)
            throw new SchemaViolationException("Required field not set: 'mnc'");
        jsonObject.put("mnc", this.mnc);

        if (this.pcsDigit == null)
            throw new SchemaViolationException("Required field not set: 'pcsDigit'");
        jsonObject.put("pcsDigit", this.pcsDigit);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.mcc == null) return false;
        if (this.mnc == null) return false;
        if (this.pcsDigit == null) return false;
        return true;
    }
}
