package com.galvilio.ncp.types;

import org.json.JSONException;
import org.json.JSONObject;

/** Serializable which requires an "eventType" field. */
public class EventSerializable extends Serializable {
    /**
     * Key under which the event type is written by toJSON and read back by the JSON constructor.
     */
    public static final String KEY_EVENT_TYPE = "eventType";

    public final String eventType;

    /**
     * Constructor for EventSerializable
     *
     * @param eventType The string identifying the event type represented by this serializable object
     * @throws IllegalArgumentException
     */
    protected EventSerializable(String eventType) throws IllegalArgumentException {
        // A null or empty type is rejected, so every built object carries a non-empty eventType.
        if (eventType == null || eventType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }
        this.eventType = eventType;
    }

    /**
     * Constructor for EventSerializable
     *
     * @param eventType The string identifying the event type represented by this serializable object
     * @param json the JSON representation of the object
     * @throws IllegalArgumentException
     * @throws SchemaViolationException
     * @throws JSONException
     */
    protected EventSerializable(String eventType, JSONObject json)
            throws IllegalArgumentException, SchemaViolationException, JSONException {
        // The source JSON is kept before validation; a throw below discards the object anyway.
        super(json);

        if (eventType == null || eventType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }

        // getString throws JSONException when "eventType" is missing, distinct from a value
        // mismatch.
        final String jsonEventType = json.getString(KEY_EVENT_TYPE);
        // Exact match against the subclass-supplied type; "Foo" and "foo" differ.
        if (!eventType.equals(jsonEventType)) {
            String msg = getClass().getSimpleName() + " got JSON eventType '" +
                    jsonEventType + "' which does not match schemaId '" + eventType + "'";
            throw new SchemaViolationException(msg);
        }

        this.eventType = eventType;
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Unreachable while both constructors reject null empty types.
        if (eventType == null) {
            throw new SchemaViolationException("Required field not set: '" + KEY_EVENT_TYPE + "'");
        }
        final JSONObject result = super.toJSON();
        if (this.eventType != null) {
            result.put(KEY_EVENT_TYPE, this.eventType);
        }
        return result;
    }
}
