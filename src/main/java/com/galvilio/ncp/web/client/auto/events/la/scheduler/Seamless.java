/*
 * Converts a scheduler event between JSON and four fields: a required replication flag, a required
 * scheduler event kind, an optional link id, and an optional list of LinkState entries. The nested
 * SeamlessSchedulerEvent enum maps event-kind strings to constants and back. Optional fields keep
 * their absence across a round trip: parsing leaves them null when the key is missing, and toJSON
 * leaves out a key whose field is null. Required fields are enforced by exceptions in both
 * directions, and isValid reports the same rule as a boolean.
 */
package com.galvilio.ncp.web.client.auto.events.la.scheduler;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.LinkState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seamless Event
 */
public class Seamless extends Event {

    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/scheduler/seamless.json";

    public Seamless() {
        super(SCHEMA_ID);
    }

    @SuppressWarnings("unused")
    public Seamless(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(SCHEMA_ID, obj);

        /*
            "isReplicating": boolean
        */

        if (!obj.has("isReplicating"))
            throw new SchemaViolationException("JSON is missing required field: 'isReplicating'");

        // After the required flag, seamlessLinkId is read only when its key exists; otherwise it
        // stays null.
        this.isReplicating = obj.getBoolean("isReplicating");

        /*
            "seamlessLinkId": integer
        */

        if (obj.has("seamlessLinkId"))
            this.seamlessLinkId = obj.getInt("seamlessLinkId");

        /*
            "seamlessSchedulerEvent": SeamlessSchedulerEvent
        */

        if (!obj.has("seamlessSchedulerEvent"))
            throw new SchemaViolationException("JSON is missing required field: 'seamlessSchedulerEvent'");

        // An unrecognised string becomes null here without an error. The object then fails
        // isValid, and toJSON throws for seamlessSchedulerEvent.
        this.seamlessSchedulerEvent = SeamlessSchedulerEvent.fromString(obj.getString("seamlessSchedulerEvent"));

        /*
            "links": LinkState Array
        */

        if (obj.has("links")) {
            // The list is created only when the key is present. An empty JSON array yields an
            // empty list rather than null, and toJSON writes that back as an empty array, so
            // "absent" and "empty" stay distinct.
            this.links = new ArrayList<>();

            final JSONArray array = obj.getJSONArray("links");

            // Elements are converted in array order, and each must be a JSON object. Otherwise
            // getJSONObject throws JSONException and the whole event fails to parse.
            for (int i = 0; i < array.length(); ++i)
                this.links.add(new LinkState(array.getJSONObject(i)));
        }
    }

    /**
     * Each constant holds the exact string used in JSON; toJSON and toString both return it.
     */
    public enum SeamlessSchedulerEvent {
        Unknown("Unknown"),
        BadQuality("BadQuality"),
        BadQualityTrend("BadQualityTrend"),
        GoodQualityTrend("GoodQualityTrend"),
        NetworkLoss("NetworkLoss"),
        NewNetwork("NewNetwork"),
        NetworkTest("NetworkTest"),
        NoGoodNetwork("NoGoodNetwork"),
        ReplicationEnded("ReplicationEnded"),
        NetworkSlow("NetworkSlow");

        private final String val;

        SeamlessSchedulerEvent(final String val) {
            this.val = val;
        }

        public final String toJSON() {
            return this.val;
        }

        /**
         * A case-sensitive linear scan: "NetworkSlow" returns NetworkSlow, while "networkSlow" or
         * null returns null.
         */
        public static SeamlessSchedulerEvent fromString(final String str) {
            for (SeamlessSchedulerEvent c : SeamlessSchedulerEvent.values())
                if (c.val.equals(str))
                    return c;

            return null;
        }

        @Override
        public final String toString() {
            return this.val;
        }
    }

    public static Seamless fromString(final String str) throws SchemaViolationException, JSONException {
        return new Seamless(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        final JSONObject obj = super.toJSON();

        if (this.isReplicating == null)
            throw new SchemaViolationException("Required field not set: 'isReplicating'");

        obj.put("isReplicating", this.isReplicating);

        // Only null is skipped, so a link id of 0 is still written.
        if (this.seamlessLinkId != null)
            obj.put("seamlessLinkId", this.seamlessLinkId);

        if (this.seamlessSchedulerEvent == null)
            throw new SchemaViolationException("Required field not set: 'seamlessSchedulerEvent'");

        obj.put("seamlessSchedulerEvent", this.seamlessSchedulerEvent.toJSON());

        // Each LinkState is serialized with its own toJSON, keeping list order.
        if (this.links != null) {
            final JSONArray linksArr = new JSONArray();

            for (final LinkState value : this.links)
                linksArr.put(value.toJSON());

            obj.put("links", linksArr);
        }

        return obj;
    }

    /**
     * Only the two required fields are checked; the link id and the list contents are never
     * inspected.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.isReplicating == null)
            return false;

        if (this.seamlessSchedulerEvent == null)
            return false;

        return true;
    }

    /**
     * Boxed Boolean and Integer let null mean "not set", which the toJSON and isValid checks rely
     * on.
     */
    public Boolean isReplicating;
    public Integer seamlessLinkId;
    public SeamlessSchedulerEvent seamlessSchedulerEvent;
    public List<LinkState> links;
}
