/*
 * A custom-property wrapper whose only content is a required nested "properties" object. Parsing
 * delegates that sub-object to the nested Properties class, and serializing calls back into it, so
 * the two are always read and written together. The nested class declares no fields of its own and
 * relies entirely on the Serializable parent for whatever it carries.
 */
package com.galvilio.ncp.web.client.auto.subscriber.properties.custom;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Property extends Serializable {
    public com.galvilio.ncp.web.client.auto.subscriber.properties.custom.Property.Properties properties;

    public Property() {

    }

    public Property(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (!src.has("properties")) {
            throw new SchemaViolationException("JSON is missing required field: 'properties'");
        }
        // getJSONObject requires the value to be a JSON object; the nested Properties constructor
        // then passes it to the parent Serializable, and no keys are read here.
        properties = new com.galvilio.ncp.web.client.auto.subscriber.properties.custom.Property.Properties(src.getJSONObject("properties"));

    }

    public static Property fromString(String src) throws SchemaViolationException, JSONException {
      return new Property(new JSONObject(src));
    }

    /**
     * Throws when properties is null, so a Property created with the no-argument constructor
     * cannot be serialized until that field is assigned.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();


      if (properties == null) {
        throw new SchemaViolationException("Required field not set: 'properties'");
      }

      // The nested value is serialized by its own toJSON, which returns exactly what the parent
      // Serializable produces for it.
      dst.put("properties", properties.toJSON());


        return dst;
    }

    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (properties == null) {
          return false;
        }

        return true;
    }
    /**
     * Declares no fields, so parsing, serializing and validation all fall through to the
     * Serializable parent.
     */
    public static class Properties extends Serializable {
        public Properties() {

        }

        public Properties(JSONObject src) throws SchemaViolationException, JSONException {
            super(src);

        }

        public static Properties fromString(String src) throws SchemaViolationException, JSONException {
          return new Properties(new JSONObject(src));
        }

        @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
          JSONObject dst = super.toJSON();


            return dst;
        }

        @Override public boolean isValid() {
            if (!super.isValid()) {
              return false;
            }


            return true;
        }
    }
}
