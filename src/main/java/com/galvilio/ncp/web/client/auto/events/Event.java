package com.galvilio.ncp.web.client.auto.events;

import com.galvilio.ncp.types.EventSerializable;
import com.galvilio.ncp.types.SchemaViolationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a generic event.
 */
public class Event extends EventSerializable
{
    /**
     * Leaves every field unset. Subclasses call this when building an event in code rather than
     * parsing it.
     */
    protected Event(String eventType)
    {
        super(eventType);
    }

    /**
     * Subclasses pass the event type they have already read, so "eventType" is not looked up
     * twice.
     */
    protected Event(String eventType, JSONObject obj) throws SchemaViolationException, JSONException
    {
        super(eventType, obj);
    }

    /**
     * Parses an Event from its JSON representation
     * @throws SchemaViolationException When the passed object does not conform to the schema
     */
    public Event(JSONObject obj) throws SchemaViolationException, JSONException
    {
        // getString throws JSONException when "eventType" is absent or not a string, so a JSON
        // object without a type cannot become an Event.
        this(obj.getString("eventType"), obj);
    }

    /**
     * Any text that is not a JSON object fails here with JSONException, before any schema check
     * runs.
     */
    public static Event fromString(String str) throws SchemaViolationException, JSONException
    {
        return new Event(new JSONObject(str));
    }

    /**
     * Serializes this Event to JSON
     * @throws SchemaViolationException When the object violates the schema
     */
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException
    {
        return super.toJSON();
    }

    /**
     * This level adds no checks of its own, so validity is whatever the parent reports.
     */
    @Override
    public boolean isValid()
    {
        // Invoke parent validation, and return false upon failure.
        if(!super.isValid()) return false;
        return true;
    }
}
