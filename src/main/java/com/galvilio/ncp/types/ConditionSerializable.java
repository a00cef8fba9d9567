package com.galvilio.ncp.types;

import org.json.JSONException;
import org.json.JSONObject;

/** Serializable which requires an "conditionType" field. */
public class ConditionSerializable extends Serializable {
    /**
     * Key under which the condition type is written by toJSON and read back by the JSON
     * constructor.
     */
    public static final String KEY_CONDITION_TYPE = "conditionType";

    public final String conditionType;

    /**
     * Constructor for ConditionSerializable
     *
     * @param conditionType The string identifying the condition type represented by this serializable object
     * @throws IllegalArgumentException
     */
    protected ConditionSerializable(String conditionType) throws IllegalArgumentException {
        // A null or empty type is rejected here; the message names schemaId though the argument is
        // the condition type.
        if (conditionType == null || conditionType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }
        this.conditionType = conditionType;
    }

    /**
     * Constructor for ConditionSerializable
     *
     * @param conditionType The string identifying the condition type represented by this serializable object
     * @param json the JSON representation of the object
     * @throws IllegalArgumentException
     * @throws SchemaViolationException
     * @throws JSONException
     */
    protected ConditionSerializable(String conditionType, JSONObject json)
            throws IllegalArgumentException, SchemaViolationException, JSONException {
        // The source JSON is kept even though the checks below may still throw, in which case no
        // object is built.
        super(json);

        if (conditionType == null || conditionType.isEmpty()) {
            String msg = getClass().getSimpleName() + " got null or empty schemaId";
            throw new IllegalArgumentException(msg);
        }

        // getString throws JSONException when "conditionType" is missing, separate from the
        // mismatch error below.
        final String jsonConditionType = json.getString(KEY_CONDITION_TYPE);
        // The subclass supplies the expected type; any other value in the JSON, including
        // different case, is a schema violation.
        if (!conditionType.equals(jsonConditionType)) {
            String msg = getClass().getSimpleName() + " got JSON conditionType '" +
                    jsonConditionType + "' which does not match schemaId '" + conditionType + "'";
            throw new SchemaViolationException(msg);
        }

        this.conditionType = conditionType;
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Unreachable while both constructors reject null; kept as the schema check for the
        // required field.
        if (conditionType == null) {
            throw new SchemaViolationException("Required field not set: '" + KEY_CONDITION_TYPE + "'");
        }
        final JSONObject result = super.toJSON();
        if (this.conditionType != null) {
            result.put(KEY_CONDITION_TYPE, this.conditionType);
        }
        return result;
    }
}
