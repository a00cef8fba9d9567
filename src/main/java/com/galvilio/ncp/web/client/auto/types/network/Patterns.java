/*
 * Defines a schema type with no fields of its own. Parsing, serializing and validation all pass
 * straight through to Serializable, so its JSON form holds only what the superclass reads and
 * writes.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Patterns extends Serializable {



  public Patterns() {
  }

  public Patterns(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

  }

  public static Patterns fromString(String str) throws SchemaViolationException, JSONException {
    return new Patterns(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();



    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }



    return true;
  }

}
