/*
 * Carries an optional networkName string and a required networkType between JSON and public
 * fields; the type is the nested NetworkType enum with six lowercase JSON strings. The JSONObject
 * constructor throws SchemaViolationException only when the networkType key is absent. toJSON
 * writes the name only when non-null and throws if the type is null, and isValid returns false in
 * that same case. fromString parses text into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "NetworkId",
    "required": [
        "networkType"
    ],
    "properties": {
        "networkName": {
            "type": "string"
        },
        "networkType": {
            "type": "string",
            "enum": [
                "4g",
                "lte",
                "wifi",
                "ethernet",
                "dsrc",
                "other"
            ]
        }
    }
}*/
public class NetworkId extends Serializable {
    public String networkName;
    public NetworkType networkType;

    public NetworkId() {}

    public NetworkId(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (jsonObject.has("networkName"))
            this.networkName = jsonObject.getString("networkName");

        if (!jsonObject.has("networkType"))
            throw new SchemaViolationException("JSON is missing required field: 'networkType'");
        // A present but unrecognized string, such as "5g" or "LTE", makes fromString return null
        // without an exception, so the object is built but toJSON then throws and isValid returns
        // false.
        this.networkType = NetworkType.fromString(jsonObject.getString("networkType"));
    }

    public static NetworkId fromString(String input) throws SchemaViolationException, JSONException {
        return new NetworkId(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.networkName != null)
            jsonObject.put("networkName", this.networkName);

        if (this.networkType == null)
            throw new SchemaViolationException("Required field not set: 'networkType'");
        jsonObject.put("networkType", this.networkType.toJSON());

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.networkType == null) return false;
        return true;
    }

    /**
     * Inside NetworkId the simple name NetworkType refers to this nested enum, whatever other type
     * of that name the package holds.
     */
    public enum NetworkType {
        _4g("4g"),
        Lte("lte"),
        Wifi("wifi"),
        Ethernet("ethernet"),
        Dsrc("dsrc"),
        Other("other");
        private final String value;
        public static NetworkType fromString(String value) {
            for (NetworkType enumValue : NetworkType.values())
                if (enumValue.value.equals(value))
                    return enumValue;
            return null;
        }
        NetworkType(String value) { this.value = value; }
        public final String toJSON() {return this.value; }
        @Override
        public final String toString() {
            return this.value;
        }
    }
}
