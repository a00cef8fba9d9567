/*
 * Describes a custom property type, with a required title, a required description and a value type
 * taken from a fixed set of four names. The constructor reads each required key in turn and throws
 * on the first one missing, while toJSON and isValid apply the same null checks. The nested Type
 * enum converts between the JSON string and a constant in both directions.
 */
package com.galvilio.ncp.web.client.auto.subscriber.properties.custom.types;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Property extends Serializable {
    public String title;
    public String description;
    public Type type;

    public Property() {

    }

    /**
     * Keys are checked in order title, description, type, so the exception message names the first
     * missing key only.
     */
    public Property(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (!src.has("title")) {
            throw new SchemaViolationException("JSON is missing required field: 'title'");
        }
        title = src.getString("title");

        if (!src.has("description")) {
            throw new SchemaViolationException("JSON is missing required field: 'description'");
        }
        description = src.getString("description");

        if (!src.has("type")) {
            throw new SchemaViolationException("JSON is missing required field: 'type'");
        }
        // The key must exist, but an unrecognized value such as "bool" still gets through, because
        // Type.fromString returns null for it; isValid will later report false and toJSON will
        // throw.
        type = Type.fromString(src.getString("type"));

    }

    public static Property fromString(String src) throws SchemaViolationException, JSONException {
      return new Property(new JSONObject(src));
    }

    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();


      if (title == null) {
        throw new SchemaViolationException("Required field not set: 'title'");
      }

      dst.put("title", title);


      if (description == null) {
        throw new SchemaViolationException("Required field not set: 'description'");
      }

      dst.put("description", description);


      if (type == null) {
        throw new SchemaViolationException("Required field not set: 'type'");
      }

      // Written as the lowercase JSON name, for example _boolean becomes "boolean".
      dst.put("type", type.toJSON());


        return dst;
    }

    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (title == null) {
          return false;
        }

        if (description == null) {
          return false;
        }

        if (type == null) {
          return false;
        }

        return true;
    }
    /**
     * Each constant stores its JSON spelling, and toString and toJSON both return that spelling,
     * so fromString can match on toString.
     */
    public enum Type {
        String("string"),
        Number("number"),
        Integer("integer"),
        /**
         * Named with an underscore because boolean is a Java keyword; its JSON value is still
         * "boolean".
         */
        _boolean("boolean");

        private final java.lang.String value;

          /**
           * Scans the constants and compares exactly, so the match is case-sensitive, for example
           * "Integer" yields null while "integer" yields Integer; no match also yields null.
           */
          public static Type fromString(String inVal) {
            for(Type curVal : Type.values()) {
              if(curVal.toString().equals(inVal)) {
                return curVal;
              }
            }

            return null;
          }

        private Type(final java.lang.String newValue) {
            value = newValue;
        }

        public final String toJSON() { return value; }

        @Override public final String toString() { return value; }
    }
}
