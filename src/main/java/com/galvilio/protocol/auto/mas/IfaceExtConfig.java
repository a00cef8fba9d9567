package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds an index and a name to IfaceConfig; the index is required on top of the parent's required
 * fields.
 */
public class IfaceExtConfig extends IfaceConfig
{
    /**
     * Ids continue after the parent's 1..9 so they do not collide in the shared field space.
     */
    public static final int FIELD_ID_IFACE_INDEX = 10;
    public static final int FIELD_ID_IFACE_NAME = 11;

    /**
     * Index to track this interface and update the config later.
     */
    private Byte _valIfaceIndex = null;

    /**
     * Check if IfaceIndex is set.
     * Index to track this interface and update the config later.
     * @returns 'true' if IfaceIndex is set.
     */
    public boolean hasIfaceIndex()
    {
        return _valIfaceIndex != null;
    }

    /**
     * Get the value of IfaceIndex.
     * Index to track this interface and update the config later.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of IfaceIndex.
     */
    public Byte getIfaceIndex()
    {
        return _valIfaceIndex;
    }

    /**
     * Set the value of IfaceIndex.
     * Index to track this interface and update the config later.
     * @param newValue New value of the IfaceIndex.
     */
    public void setIfaceIndex(Byte newValue)
    {
        _valIfaceIndex = newValue;
    }

    /**
     * Clear the value of IfaceIndex.
     * Index to track this interface and update the config later.
     */
    public void unsetIfaceIndex()
    {
        _valIfaceIndex = null;
    }

    /**
     * A unique name of the interface.
     */
    private String _valIfaceName = null;

    /**
     * Check if IfaceName is set.
     * A unique name of the interface.
     * @returns 'true' if IfaceName is set.
     */
    public boolean hasIfaceName()
    {
        return _valIfaceName != null;
    }

    /**
     * Get the value of IfaceName.
     * A unique name of the interface.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of IfaceName.
     */
    public String getIfaceName()
    {
        return _valIfaceName;
    }

    /**
     * Set the value of IfaceName.
     * A unique name of the interface.
     * @param newValue New value of the IfaceName.
     */
    public void setIfaceName(String newValue)
    {
        _valIfaceName = newValue;
    }

    /**
     * Clear the value of IfaceName.
     * A unique name of the interface.
     */
    public void unsetIfaceName()
    {
        _valIfaceName = null;
    }

    /**
     * Clears (resets) all fields in this class.
     */
    @Override
    public void clear()
    {
        // The parent is cleared first, so this also empties the inherited method list and flags.
        super.clear();
        _valIfaceIndex = null;
        _valIfaceName = null;
    }

    /**
     * Checks whether this object's state is valid (all required fields are set, and their values are correct).
     *
     * This function is automatically called before an object is serialized and after it is deserialized.
     *
     * @throws CodecException If one of the required fields is not set.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();
        // The parent's checks run first, so a missing IfaceType is reported before a missing
        // IfaceIndex.
        if (!hasIfaceIndex()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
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
        // The buffer must end exactly at the field's end; a mismatch or negative size or offset is
        // rejected.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
/* ---- Documentation for field IfaceIndex ---- */
/* Index to track this interface and update the config later. */
            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(hdr, readBuffer);
                return true;
/* ---- Documentation for field IfaceName ---- */
/* A unique name of the interface. */
            case FIELD_ID_IFACE_NAME:
                _valIfaceName = Codec.readString(hdr, readBuffer);
                return true;

            default:
                // Every other id, including the parent's, goes to IfaceConfig, which returns false
                // for ids it does not know.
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
        // Parent fields are written first, then the index and the name if they are set.
        super.serializeAllFields(writeTo);
        if (hasIfaceIndex())
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);

        if (hasIfaceName())
            Codec.appendField(writeTo, _valIfaceName, FIELD_ID_IFACE_NAME);

    }

}
