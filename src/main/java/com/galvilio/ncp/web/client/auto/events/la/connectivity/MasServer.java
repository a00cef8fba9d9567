package com.galvilio.ncp.web.client.auto.events.la.connectivity;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing an event ("/la/connectivity/masServer").
 *
 * This class represents the Event message from the web service describing the MAS server and the tunnel addresses.
 */
@SuppressWarnings("all")
public class MasServer extends Event {
    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/connectivity/masServer.json";

    public MasServer() {
        super(MasServer.SCHEMA_ID);
    }

    public MasServer(JSONObject source) throws SchemaViolationException, JSONException {
        super(MasServer.SCHEMA_ID, source);

        if (!source.has("masServerName"))
            throw new SchemaViolationException("JSON is missing required field: 'masServerName'");
        this.masServerName = source.getString("masServerName");
        // Each list is created only when its key is present. Null means absent and an empty list
        // means present with no entries, and toJSON keeps that difference.
        if (source.has("serverIpAddrs")) {
            this.serverIpAddrs = new ArrayList<String>();
            JSONArray arr = source.getJSONArray("serverIpAddrs");
            // arr.getString throws JSONException if an element is not a string, which aborts the
            // whole parse.
            for (int i = 0; i < arr.length(); i++)
                this.serverIpAddrs.add(arr.getString(i));
        }
        if (source.has("failedServers")) {
            this.failedServers = new ArrayList<String>();
            JSONArray arr = source.getJSONArray("failedServers");
            for (int i = 0; i < arr.length(); i++)
                this.failedServers.add(arr.getString(i));
        }
        if (source.has("tunnelIpAddrs")) {
            this.tunnelIpAddrs = new ArrayList<String>();
            JSONArray arr = source.getJSONArray("tunnelIpAddrs");
            for (int i = 0; i < arr.length(); i++)
                this.tunnelIpAddrs.add(arr.getString(i));
        }
        if (source.has("tunnelDnsAddrs")) {
            this.tunnelDnsAddrs = new ArrayList<String>();
            JSONArray arr = source.getJSONArray("tunnelDnsAddrs");
            for (int i = 0; i < arr.length(); i++)
                this.tunnelDnsAddrs.add(arr.getString(i));
        }
    }

    public static MasServer fromString(String json) throws SchemaViolationException, JSONException {
        return new MasServer(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();

        if (this.masServerName == null)
            throw new SchemaViolationException("Required field not set: 'masServerName'");
        json.put("masServerName", this.masServerName);
        // A null list is left out while an empty list is written as [], so the output matches what
        // was parsed.
        if (this.serverIpAddrs != null) {
            JSONArray arr = new JSONArray();
            for (String item : this.serverIpAddrs)
                arr.put(item);
            json.put("serverIpAddrs", arr);
        }
        if (this.failedServers != null) {
            JSONArray arr = new JSONArray();
            for (String item : this.failedServers)
                arr.put(item);
            json.put("failedServers", arr);
        }
        if (this.tunnelIpAddrs != null) {
            JSONArray arr = new JSONArray();
            for (String item : this.tunnelIpAddrs)
                arr.put(item);
            json.put("tunnelIpAddrs", arr);
        }
        if (this.tunnelDnsAddrs != null) {
            JSONArray arr = new JSONArray();
            for (String item : this.tunnelDnsAddrs)
                arr.put(item);
            json.put("tunnelDnsAddrs", arr);
        }

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        // Only the server name is required; every address list is optional and does not affect
        // validity.
        if (this.masServerName == null)
            return false;

        return true;
    }

    /**
     * Name of the MAS server
     */
    public String masServerName;

    /**
     * List of IP addresses for the MAS server
     */
    public List<String> serverIpAddrs;

    /**
     * List of MAS servers that failed.
     */
    public List<String> failedServers;

    /**
     * List of IP addresses assigned to the device on the tunnel. It can contain
     * both IPv4 and IPv6 addresses.
     */
    public List<String> tunnelIpAddrs;

    /**
     * List of IP addresses for DNS servers assigned to the device on the tunnel.
     * It can contain both IPv4 and IPv6 addresses.
     */
    public List<String> tunnelDnsAddrs;
}
