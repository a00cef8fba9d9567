/*
 * Carries one optional string, interfaceName, between JSON and a public field. The JSONObject
 * constructor sets it only when the key is present, toJSON writes it only when non-null, and
 * isValid adds no check beyond the base class. fromString parses text into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "InterfaceName",
    "required": [],
    "properties": {
        "interfaceName": {
            "type": "string"
        }
    }
}*/
public class InterfaceName extends Serializable {
    public String interfaceName;

    public InterfaceName() {}

    public InterfaceName(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (jsonObject.has("interfaceName"))
            this.interfaceName = jsonObject.getString("interfaceName");
    }

    public static InterfaceName fromString(String input) throws SchemaViolationException, JSONException {
        return new InterfaceName(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        // Skipping null keeps an unset name out of the output entirely, rather than writing a null
        // entry.
        if (this.interfaceName != null)
            jsonObject.put("interfaceName", this.interfaceName);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        return true;
    }
}
