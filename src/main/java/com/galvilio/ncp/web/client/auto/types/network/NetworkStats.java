/*
 * Maps a JSON object holding a required dataUsage object and an optional latency object onto two
 * public fields, and back again. The JSON constructor and fromString parse it, and toJSON rebuilds
 * it on top of what the superclass writes. isValid returns false in the same field case where
 * toJSON would throw.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStats extends Serializable {

  public DataUsage dataUsage;
  public Latency latency;

  public NetworkStats() {
  }

  public NetworkStats(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process dataUsage field (required)
    if(!json.has("dataUsage")) {
      throw new SchemaViolationException("JSON is missing required field: 'dataUsage'");
    } else {
      // A key present with a JSON null value passes has(), and getJSONObject then throws
      // JSONException rather than SchemaViolationException.
      this.dataUsage = new DataUsage(json.getJSONObject("dataUsage"));
    }

    // Process latency field (optional)
    if(json.has("latency")) {
      this.latency = new Latency(json.getJSONObject("latency"));
    }
  }

  public static NetworkStats fromString(String str) throws SchemaViolationException, JSONException {
    return new NetworkStats(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process dataUsage field (required)
    if(this.dataUsage == null) {
      throw new SchemaViolationException("Required field not set: 'dataUsage'");
    } else {
      json.put("dataUsage", this.dataUsage.toJSON());
    }

    // Process latency field (optional)
    if(this.latency != null) {
      json.put("latency", this.latency.toJSON());
    }

    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }

    // Matches the check in toJSON, so callers can test before serializing instead of catching the
    // exception.
    if(this.dataUsage == null) {
      return false;
    }

    return true;
  }

}
