package com.galvilio.ncp.types;

/** Exception indicating that serializable object does not conform to the schema. */
public class SchemaViolationException extends Exception {
    /**
     * Checked exception, so callers of toJSON and the JSON constructors must handle or declare it.
     */
    public SchemaViolationException(String msg) {
        super(msg);
    }
}
