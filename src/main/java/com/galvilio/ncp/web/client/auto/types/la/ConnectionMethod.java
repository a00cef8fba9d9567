/*
 * Describes one endpoint: a required address and port, plus an optional encryption mode and
 * transport protocol. The JSON constructor demands "ipAddress" and "port" and converts the two
 * optional strings through the enums' fromString. toJSON writes the required pair or throws, and
 * adds each optional value only when it is non-null. isValid tests only the required pair.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionMethod extends Serializable {
    public String ipAddress;

    public Integer port;

    public EncryptionMode encryptionMode;

    /**
     * Field initializers run after super(json) and before the rest of the constructor body, so an
     * object without a "protocol" key keeps UDP and toJSON writes "UDP".
     */
    public Protocol protocol = Protocol.UDP;

    public ConnectionMethod() {
        super();
    }

    public ConnectionMethod(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        
        if ((!json.has("ipAddress"))) {
            throw new SchemaViolationException("JSON is missing required field: 'ipAddress'");
        }
 
        ipAddress = json.getString("ipAddress");
        
        if ((!json.has("port"))) {
            throw new SchemaViolationException("JSON is missing required field: 'port'");
        }
 
        port = json.getInt("port");
        
        if (json.has("encryptionMode")) {
            // An unrecognised string such as "encrypted" leaves encryptionMode null, and the value
            // is then dropped from toJSON output rather than reported.
            encryptionMode = EncryptionMode.fromString(json.getString("encryptionMode"));
        }
        
        if (json.has("protocol")) {
            // A value that is present but unknown, e.g. "udp", replaces the UDP default with null,
            // so toJSON then omits "protocol" entirely.
            protocol = Protocol.fromString(json.getString("protocol"));
        }
 
    }

    public static ConnectionMethod fromString(String jsonString) throws SchemaViolationException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new ConnectionMethod(json);
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        if (ipAddress == null) {
            throw new SchemaViolationException("Required field not set: 'ipAddress'");
        }
        json.put("ipAddress", ipAddress);

        if (port == null) {
            throw new SchemaViolationException("Required field not set: 'port'");
        }
        json.put("port", port);

        if (encryptionMode != null) {
            json.put("encryptionMode", encryptionMode.toJSON());
        }

        if (protocol != null) {
            json.put("protocol", protocol.toJSON());
        }

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (ipAddress == null) {
            return false;
        }
        
        // Protocol and encryptionMode may be null and the object still counts as valid.
        if (port == null) {
            return false;
        }

        return true;
    }

    public static enum Protocol {
        UDP ("UDP"),
        
        TCP ("TCP");

        private final String value;
        
        /**
         * Only the exact strings "UDP" and "TCP" match; anything else, or null, gives null.
         */
        public static Protocol fromString(String v) {
            for (Protocol mv : Protocol.values()) {
                if (mv.value.equals(v)) {
                    return mv;
                }
            }

            return null;
        }
        
        Protocol(String v) {
            value = v;
        }
        
        public final String toJSON() {
            return value;
        }
            
        @Override
        public final String toString() {
            return value;
        }
    }
}
