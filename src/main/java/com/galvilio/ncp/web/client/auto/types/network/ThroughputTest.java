/*
 * Records one throughput measurement: a duration plus receive and transmit rates, all three
 * required. The JSON constructor checks them in the order durationMs, rxKbps, txKbps and throws
 * for the first one absent. toJSON throws for the first one that is null, in the same order.
 * isValid returns false in exactly those cases, on top of the superclass check.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ThroughputTest extends Serializable {

  public Integer durationMs;
  public Double rxKbps;
  public Double txKbps;

  public ThroughputTest() {
  }

  public ThroughputTest(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process durationMs field (required)
    if(!json.has("durationMs")) {
      throw new SchemaViolationException("JSON is missing required field: 'durationMs'");
    } else {
      // getInt keeps only the integer part of a fractional number, so 1500.9 becomes 1500.
      this.durationMs = json.getInt("durationMs");
    }

    // Process rxKbps field (required)
    if(!json.has("rxKbps")) {
      throw new SchemaViolationException("JSON is missing required field: 'rxKbps'");
    } else {
      this.rxKbps = json.getDouble("rxKbps");
    }

    // Process txKbps field (required)
    if(!json.has("txKbps")) {
      // For example, {"durationMs":1000,"rxKbps":2048.5} gets this far and fails here, and the
      // message names only txKbps.
      throw new SchemaViolationException("JSON is missing required field: 'txKbps'");
    } else {
      this.txKbps = json.getDouble("txKbps");
    }
  }

  public static ThroughputTest fromString(String str) throws SchemaViolationException, JSONException {
    return new ThroughputTest(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process durationMs field (required)
    if(this.durationMs == null) {
      throw new SchemaViolationException("Required field not set: 'durationMs'");
    } else {
      json.put("durationMs", this.durationMs);
    }

    // Process rxKbps field (required)
    if(this.rxKbps == null) {
      throw new SchemaViolationException("Required field not set: 'rxKbps'");
    } else {
      json.put("rxKbps", this.rxKbps);
    }

    // Process txKbps field (required)
    if(this.txKbps == null) {
      throw new SchemaViolationException("Required field not set: 'txKbps'");
    } else {
      json.put("txKbps", this.txKbps);
    }

    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }



    // The fields are public and may be cleared after parsing, so these checks repeat the
    // constructor's rules against the current state.
    if(this.durationMs == null) {
      return false;
    }

    if(this.rxKbps == null) {
      return false;
    }

    if(this.txKbps == null) {
      return false;
    }

    return true;
  }

}
