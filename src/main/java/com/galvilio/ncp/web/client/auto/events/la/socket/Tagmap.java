/*
 * Converts a socket tag map event between JSON and one required list of SocketTagPair entries, on
 * top of the base event fields. Parsing requires the key and turns each array element into a
 * SocketTagPair in order. toJSON rebuilds the array in list order after the base fields. isValid
 * only confirms that the list exists.
 */
package com.galvilio.ncp.web.client.auto.events.la.socket;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.events.Event;
import com.galvilio.ncp.web.client.auto.types.la.SocketTagPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tagmap Event
 */
public class Tagmap extends Event {

    public static final String SCHEMA_ID = "http://carnegietechnologies.com/ncp/events/la/socket/tagmap.json";

    public Tagmap() {
        super(SCHEMA_ID);
    }

    @SuppressWarnings("unused")
    public Tagmap(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(SCHEMA_ID, obj);

        /*
            "socketTagMap": SocketTagPair Array
        */

        if (!obj.has("socketTagMap"))
            throw new SchemaViolationException("JSON is missing required field: 'socketTagMap'");

        // The key is mandatory, but an empty array is accepted; it yields an empty list, which
        // toJSON writes back as an empty array.
        this.socketTagMap = new ArrayList<>();

        {
            // A value that is not a JSON array, or an element that is not a JSON object, makes the
            // getter throw JSONException and aborts the whole parse.
            final JSONArray array = obj.getJSONArray("socketTagMap");

            for (int i = 0; i < array.length(); ++i)
                this.socketTagMap.add(new SocketTagPair(array.getJSONObject(i)));
        }


    }

    public static Tagmap fromString(final String str) throws SchemaViolationException, JSONException {
        return new Tagmap(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        final JSONObject obj = super.toJSON();

        // A null list throws, but an empty one passes and produces an empty array.
        if (this.socketTagMap == null)
            throw new SchemaViolationException("Required field not set: 'socketTagMap'");

        {
            final JSONArray linksArr = new JSONArray();

            for (final SocketTagPair value : this.socketTagMap)
                linksArr.put(value.toJSON());

            obj.put("socketTagMap", linksArr);
        }

        return obj;
    }

    /**
     * Only the existence of the list is checked; its entries are not examined.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.socketTagMap == null)
            return false;

        return true;
    }

    public List<SocketTagPair> socketTagMap;
}
