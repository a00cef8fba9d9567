/*
 * Holds four optional signal readings as boxed Doubles, where null means the reading was absent.
 * The JSON constructor fills only keys that are present, and toJSON writes only non-null values.
 * isValid adds no checks beyond the superclass, so any subset of the four readings is accepted,
 * including none.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalStrength extends Serializable {

  public Double signalDbm;
  public Double rsrpDbm;
  public Double rsrqDbm;
  public Double rssnrDb;

  public SignalStrength() {
  }

  public SignalStrength(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process signalDbm field (optional)
    if(json.has("signalDbm")) {
      // getDouble also accepts numeric strings, so "-71" and -71 both give -71.0, and other values
      // throw JSONException.
      this.signalDbm = json.getDouble("signalDbm");
    }

    // Process rsrpDbm field (optional)
    if(json.has("rsrpDbm")) {
      this.rsrpDbm = json.getDouble("rsrpDbm");
    }

    // Process rsrqDbm field (optional)
    if(json.has("rsrqDbm")) {
      this.rsrqDbm = json.getDouble("rsrqDbm");
    }

    // Process rssnrDb field (optional)
    if(json.has("rssnrDb")) {
      this.rssnrDb = json.getDouble("rssnrDb");
    }
  }

  public static SignalStrength fromString(String str) throws SchemaViolationException, JSONException {
    return new SignalStrength(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process signalDbm field (optional)
    if(this.signalDbm != null) {
      // Values are written back as numbers, so a reading parsed from a string comes out as a
      // number.
      json.put("signalDbm", this.signalDbm);
    }

    // Process rsrpDbm field (optional)
    if(this.rsrpDbm != null) {
      json.put("rsrpDbm", this.rsrpDbm);
    }

    // Process rsrqDbm field (optional)
    if(this.rsrqDbm != null) {
      json.put("rsrqDbm", this.rsrqDbm);
    }

    // Process rssnrDb field (optional)
    if(this.rssnrDb != null) {
      json.put("rssnrDb", this.rssnrDb);
    }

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
