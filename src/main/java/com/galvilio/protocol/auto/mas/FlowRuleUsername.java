package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds a single optional user name field to the rules inherited from FlowRule, and adds nothing to
 * validation.
 */
public class FlowRuleUsername extends FlowRule
{
    /**
     * Field ids are shared with FlowRule on the wire, so this id must not collide with any id the
     * parent deserializes.
     */
    public static final int FIELD_ID_USER_NAME = 101;

    /**
     * User name of a client.
     */
    private String _valUserName = null;

    /**
     * Check if UserName is set.
     * User name of a client.
     * @returns 'true' if UserName is set.
     */
    public boolean hasUserName()
    {
        return _valUserName != null;
    }

    /**
     * Get the value of UserName.
     * User name of a client.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of UserName.
     */
    public String getUserName()
    {
        return _valUserName;
    }

    /**
     * Set the value of UserName.
     * User name of a client.
     * @param newValue New value of the UserName.
     */
    public void setUserName(String newValue)
    {
        _valUserName = newValue;
    }

    /**
     * Clear the value of UserName.
     * User name of a client.
     */
    public void unsetUserName()
    {
        _valUserName = null;
    }

    /**
     * Clears (resets) all fields in this class.
     */
    @Override
    public void clear()
    {
        super.clear();
        // The parent is cleared first, then the local field, so after clear() both hasUserName()
        // and every inherited has* check report unset.
        _valUserName = null;
    }

    /**
     * Reserved, see the description of the protocol specification
     * @throws CodecException if the content is invalid.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();
    }

    /**
     * Reserved, see the description of the protocol specification
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
    }

    /**
     * Deserializes an individual field that was read from the stream.
     * This function may not be called, if a newer field is added in the next version of the protocol specification.
     *
     * @param hdr The header of the read field.
     * @param readBuffer The ReadBuffer that contains the field.
     * @return Returns 'true' if the caller should check if all required fields are set,
     *         and if not -> whether any fields contained unknown values.
     * @throws CodecException If the field could not be deserialized.
     */
    @Override
    @SuppressWarnings("fallthrough")
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
/* Asserting that the range we are supposed to read, matches the range we were given. */
assert readBuffer != null;
assert readBuffer.getOffset() >= 0;
        // The buffer must end exactly where this field ends, so a reader cannot run into the next
        // field; a negative size or offset is rejected the same way.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
/* ---- Documentation for field UserName ---- */
/* User name of a client. */
            case FIELD_ID_USER_NAME:
                // A repeated user name field overwrites the earlier value rather than
                // accumulating.
                _valUserName = Codec.readString(hdr, readBuffer);
                return true;

            default:
                // Unknown ids are handed to FlowRule, which decides whether the id is its own or
                // unknown.
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all fields into the stream.
     * This function should call the parent function that serializes all the parent fields.
     * @param writeTo The stream the fields should be written to.
     * @throws IOException If there is a problem during serialization.
     * @throws CodecException If there is a problem during serialization, related to the protocol itself.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Parent fields are written before the user name, so they come first in the stream.
        super.serializeAllFields(writeTo);
        if (hasUserName())
            Codec.appendField(writeTo, _valUserName, FIELD_ID_USER_NAME);

    }

}
