package com.galvilio.ncp.types;

import org.json.JSONException;
import org.json.JSONObject;

/** Serializable which requires an "actionType" field. */
public class ActionSerializable extends Serializable {
    /**
     * Key under which the action type is written by toJSON and read back by the JSON constructor.
     */
    public static final String KEY_ACTION_TYPE = "actionType";

    public final String actionType;

    /**
     * Constructor for ActionSerializable
     *
     * @param actionType The string identifying the action type represented by this serializable object
     * @throws IllegalArgumentException
     */
    protected ActionSerializable(String actionType) throws IllegalArgumentException {
        // A null or empty type is rejected here, so toJSON never meets a null actionType from this
        // path.
        if (actionType == null || actionType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }
        this.actionType = actionType;
    }

    /**
     * Constructor for ActionSerializable
     *
     * @param actionType The string identifying the action type represented by this serializable object
     * @param json the JSON representation of the object
     * @throws IllegalArgumentException
     * @throws SchemaViolationException
     * @throws JSONException
     */
    protected ActionSerializable(String actionType, JSONObject json)
            throws IllegalArgumentException, SchemaViolationException, JSONException {
        // The source JSON is stored before any check, but a failed check below still throws, so no
        // object escapes.
        super(json);

        if (actionType == null || actionType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }

        // getString throws JSONException when the key is absent, so a missing field fails
        // differently from a mismatched one.
        final String jsonActionType = json.getString(KEY_ACTION_TYPE);
        // The expected type comes from the subclass; the JSON value must match it exactly, case
        // included.
        if (!actionType.equals(jsonActionType)) {
            String msg = getClass().getSimpleName() + " got JSON actionType '" +
                    jsonActionType + "' which does not match schemaId '" + actionType + "'";
            throw new SchemaViolationException(msg);
        }

        this.actionType = actionType;
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Both constructors reject null, so this throw and the later null check can only matter if
        // that rule changes.
        if (actionType == null) {
            throw new SchemaViolationException("Required field not set: '" + KEY_ACTION_TYPE + "'");
        }
        final JSONObject result = super.toJSON();
        if (this.actionType != null) {
            result.put(KEY_ACTION_TYPE, this.actionType);
        }
        return result;
    }
}
