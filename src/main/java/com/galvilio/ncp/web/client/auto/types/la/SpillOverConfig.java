/*
 * Carries a required integer targetThroughput and a required ordered list of interface types
 * between JSON and public fields, on top of whatever the Serializable base reads and writes. The
 * JSONObject constructor fills the fields, toJSON rebuilds a JSONObject from them, and isValid
 * reports whether both are set; fromString only parses text and hands it to the constructor. Array
 * entries become NetworkType values through NetworkType.fromString on the way in, and go back out
 * in list order through each item's toJSON.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "SpillOverConfig",
    "required": [
        "targetThroughput",
        "interfacePriorities"
    ],
    "properties": {
        "targetThroughput": {
            "type": "integer"
        },
        "interfacePriorities": {
            "type": "array",
            "items": {
                "type": "string"
            }
        }
    }
}*/
public class SpillOverConfig extends Serializable {
    /**
     * Null until filled by the JSON constructor or assigned by a caller; while it is null, toJSON
     * throws SchemaViolationException and isValid returns false.
     */
    public Integer targetThroughput;
    public List<NetworkType> interfacePriorities;

    public SpillOverConfig() {}

    /**
     * Each required key is tested with has first, so a missing key raises SchemaViolationException
     * rather than the JSONException the getter would throw; a key present with the wrong kind of
     * value still raises JSONException.
     */
    public SpillOverConfig(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (!jsonObject.has("targetThroughput"))
            throw new SchemaViolationException("JSON is missing required field: 'targetThroughput'");
        this.targetThroughput = jsonObject.getInt("targetThroughput");

        if (!jsonObject.has("interfacePriorities"))
            throw new SchemaViolationException("JSON is missing required field: 'interfacePriorities'");
        // An empty JSON array gives an empty, non-null list, which toJSON later writes back as an
        // empty array.
        this.interfacePriorities = new ArrayList<NetworkType>();
        JSONArray interfacePrioritiesJSONArray = jsonObject.getJSONArray("interfacePriorities");
        for (int i=0; i < interfacePrioritiesJSONArray.length(); i++) {
            this.interfacePriorities.add(NetworkType.fromString(interfacePrioritiesJSONArray.getString(i)));
        }
    }

    public static SpillOverConfig fromString(String input) throws SchemaViolationException, JSONException {
        return new SpillOverConfig(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.targetThroughput == null)
            throw new SchemaViolationException("Required field not set: 'targetThroughput'");
        jsonObject.put("targetThroughput", this.targetThroughput);

        if (this.interfacePriorities == null)
            throw new SchemaViolationException("Required field not set: 'interfacePriorities'");
        JSONArray interfacePrioritiesJSONArray = new JSONArray();
        for (NetworkType interfacePriorityItem : this.interfacePriorities) {
            interfacePrioritiesJSONArray.put(interfacePriorityItem.toJSON());
        }
        jsonObject.put("interfacePriorities", interfacePrioritiesJSONArray);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.targetThroughput == null) return false;
        if (this.interfacePriorities == null) return false;
        return true;
    }
}
