/*
 * Carries a latitude and longitude pair, both required decimals, between JSON and public fields.
 * The JSONObject constructor throws SchemaViolationException when either key is missing, and
 * toJSON throws the same when either field is null. isValid returns false in that case instead of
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
    "title": "Coordinate",
    "required": [
        "latitude",
        "longitude"
    ],
    "properties": {
        "latitude": {
            "type": "number"
        },
        "longitude": {
            "type": "number"
        }
    }
}*/
public class Coordinate extends Serializable {
    /**
     * Null on an instance made with the no-argument constructor until a caller assigns it.
     */
    public Double latitude;
    public Double longitude;

    public Coordinate() {}

    /**
     * Values pass through getDouble with no range check, so an integer 48 is stored as 48.0 and a
     * latitude of 200 is accepted unchanged.
     */
    public Coordinate(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);

        if (!jsonObject.has("latitude"))
            throw new SchemaViolationException("JSON is missing required field: 'latitude'");
        this.latitude = jsonObject.getDouble("latitude");

        if (!jsonObject.has("longitude"))
            throw new SchemaViolationException("JSON is missing required field: 'longitude'");
        this.longitude = jsonObject.getDouble("longitude");
    }

    public static Coordinate fromString(String input) throws SchemaViolationException, JSONException {
        return new Coordinate(new JSONObject(input));
    }

    /**
     * latitude is checked before longitude, so an object missing both reports latitude.
     */
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject jsonObject = super.toJSON();

        if (this.latitude == null)
            throw new SchemaViolationException("Required field not set: 'latitude'");
        jsonObject.put("latitude", this.latitude);

        if (this.longitude == null)
            throw new SchemaViolationException("Required field not set: 'longitude'");
        jsonObject.put("longitude", this.longitude);

        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        if (this.latitude == null) return false;
        if (this.longitude == null) return false;
        return true;
    }
}
