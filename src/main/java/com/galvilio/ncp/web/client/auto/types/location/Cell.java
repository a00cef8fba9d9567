/*
 * Carries two required integers, cellId and lac, between JSON and public fields. The JSONObject
 * constructor rejects input lacking either key with SchemaViolationException, and toJSON refuses
 * to write while either field is null. isValid reports that same condition as a boolean without
 * throwing, and fromString parses text into the constructor.
 */
package com.galvilio.ncp.web.client.auto.types.location;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "Cell",
    "required": [
        "cellId",
        "lac"
    ],
    "properties": {
        "cellId": {
            "type": "integer"
        },
        "lac": {
            "type": "integer"
        }
    }
}*/
public class Cell extends Serializable {
    public Integer cellId;
    public Integer lac;

    public Cell() {}

    /**
     * Keys are checked cellId first, so input missing both reports only cellId.
     */
    public Cell(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (!jsonObject.has("cellId"))
            throw new SchemaViolationException("JSON is missing required field: 'cellId'");
        this.cellId = jsonObject.getInt("cellId");

        if (!jsonObject.has("lac"))
            throw new SchemaViolationException("JSON is missing required field: 'lac'");
        this.lac = jsonObject.getInt("lac");
    }

    public static Cell fromString(String input) throws SchemaViolationException, JSONException {
        return new Cell(new JSONObject(input));
    }

    /**
     * Calling isValid first lets a caller avoid this exception, since it returns false for the
     * same null fields.
     */
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.cellId == null)
            throw new SchemaViolationException("Required field not set: 'cellId'");
        jsonObject.put("cellId", this.cellId);

        if (this.lac == null)
            throw new SchemaViolationException("Required field not set: 'lac'");
        jsonObject.put("lac", this.lac);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.cellId == null) return false;
        if (this.lac == null) return false;
        return true;
    }
}
