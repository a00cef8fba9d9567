/*
 * Converts a certificate-fetch event between JSON and fields. The JSONObject constructor needs
 * "hasValidCerts" and "fetchAttempts" and takes "caCertName" only when present. toJSON writes the
 * two required values after the parent's output and adds caCertName only when non-null, and
 * isValid checks the parent and the two required fields. For example
 * {"hasValidCerts":true,"fetchAttempts":3} parses with caCertName null and serialises back without
 * a caCertName key.
 */
package com.galvilio.ncp.web.client.auto.events.la.connectivity;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/connectivity/fetchCert").
 *
 * This class represents the Event message about fetching certificates.
 */
@SuppressWarnings("all")
public class FetchCert extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/connectivity/fetchCert.json";

    public FetchCert() {
        super(FetchCert.SCHEMA_ID);
    }

    public FetchCert(JSONObject source) throws SchemaViolationException, JSONException {
        super(FetchCert.SCHEMA_ID, source);

        if (!source.has("hasValidCerts"))
            throw new SchemaViolationException("JSON is missing required field: 'hasValidCerts'");
        // Fields are read in order, so a source missing fetchAttempts throws after hasValidCerts
        // and caCertName were already assigned, and the exception discards the half-built object.
        this.hasValidCerts = source.getBoolean("hasValidCerts");
        if (source.has("caCertName"))
            this.caCertName = source.getString("caCertName");
        if (!source.has("fetchAttempts"))
            throw new SchemaViolationException("JSON is missing required field: 'fetchAttempts'");
        this.fetchAttempts = source.getInt("fetchAttempts");
    }

    public static FetchCert fromString(String json) throws SchemaViolationException, JSONException {
        return new FetchCert(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.hasValidCerts == null)
            throw new SchemaViolationException("Required field not set: 'hasValidCerts'");
        json.put("hasValidCerts", this.hasValidCerts);
        // caCertName is optional, so a null is omitted entirely instead of being written as a JSON
        // null.
        if (this.caCertName != null)
            json.put("caCertName", this.caCertName);
        if (this.fetchAttempts == null)
            throw new SchemaViolationException("Required field not set: 'fetchAttempts'");
        json.put("fetchAttempts", this.fetchAttempts);

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        // caCertName is not checked, matching its optional handling in the constructor and toJSON.
        if (this.hasValidCerts == null)
            return false;

        if (this.fetchAttempts == null)
            return false;

        return true;
    }

    /**
     * Whether valid certificates are present.
     */
    public Boolean hasValidCerts;

    /**
     * Name of the CA certificate.
     */
    public String caCertName;

    /**
     * Number of fetch cert attempts.
     */
    public Integer fetchAttempts;
}
