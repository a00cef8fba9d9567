package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message that allows a controller to disable a particular local interface.
 * The interface that should be disabled is specified by two index numbers:
 * HostId (ID of the remote VPN Host) and IfaceIndex (index of the local interface).
 */
@SuppressWarnings("unused")
public class DisableMasIface extends Request
{
    /**
     * Field IDs are the on-wire tags for this request and must match the peer's protocol
     * definition.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IFACE_INDEX = 11;

    /**
     * Type code checked by validate and deserializeFromBase and set by setupDefines.
     */
    public static final Integer DEF_TYPE = 0x000000F4;

    private Short _valHostId = null;
    private Byte _valIfaceIndex = null;

    /**
     * Constructs an empty DisableMasIface message.
     */
    public DisableMasIface()
    {
    }

    /**
     * Checks if the message object has HostId field set
     * @return True if the message object has HostId field set, false otherwise.
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Gets the value of the HostId field.
     * <p> VPN Host Identifier.</p>
     * @return The value of the HostId field (may be null)
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets the new value of the HostId field.
     * @param newValue The new value for the field (may be null)
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Unsets the value of the HostId field.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * Checks if the message object has IfaceIndex field set
     * @return True if the message object has IfaceIndex field set, false otherwise.
     */
    public boolean hasIfaceIndex()
    {
        return _valIfaceIndex != null;
    }

    /**
     * Gets the value of the IfaceIndex field.
     * <p> Interface Index Identifier.</p>
     * @return The value of the IfaceIndex field (may be null)
     */
    public Byte getIfaceIndex()
    {
        return _valIfaceIndex;
    }

    /**
     * Sets the new value of the IfaceIndex field.
     * @param newValue The new value for the field (may be null)
     */
    public void setIfaceIndex(Byte newValue)
    {
        _valIfaceIndex = newValue;
    }

    /**
     * Unsets the value of the IfaceIndex field.
     */
    public void unsetIfaceIndex()
    {
        _valIfaceIndex = null;
    }

    /**
     * Clears all the field values in this message, as well as the unparsed fields storage
     * if it is available.
     * Sets the field for the message Type to its default value.
     */
    @Override
    public void clear()
    {
        super.clear();

        _valHostId = null;
        _valIfaceIndex = null;
    }

    /**
     * Validates message fields.
     *
     * @throws com.galvilio.protocol.CodecException This exception is thrown if any required field is not set
     *                    or if any field's value is not correct. It is also thrown if there
     *                    are any included unparsed fields that refer to field numbers that are already used.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Both index numbers are required, because together they identify the interface to
        // disable.
        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasIfaceIndex())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets the field values for this object that are defined in the protocol file.
     * Usually it involves setting the proper Type/ID value for messages
     * or events.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Attempts to deserialize the given field
     * @param hdr Field header
     * @param readBuffer Read buffer with field value in it
     * @return True if the field was deserialized, false othwerise
     * @throws CodecException In case of missuse or deserialization error
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the end of the buffer: offset plus fieldSize has to equal
        // the size. The null check guards the case where assertions are off.
        if ((readBuffer == null) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(hdr, readBuffer);
                return true;

            default:
                // IDs not known here are passed to the base class.
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all the fields in this class and all the fields of the base classes.
     *
     * @param writeTo Object to which the data should be written to.
     * @throws IOException in case of problems during serialization
     * @throws CodecException if the data can not be properly serialized
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields first, then this class's fields in ID order; fields that are not set are
        // skipped.
        super.serializeAllFields(writeTo);

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex())
        {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }
    }

    /**
     * Helper function that tries to deserialize the right parser for the given message type
     * @param baseMsg Base Message that stores the wrapped content
     * @return True if the object was deserialized, false otherwise
     * @throws CodecException In case of misuse or deserialization error
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // The type must match before parsing, so no fields of a different message are read.
        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a message of the appropriate type from the given Base Message and returns it.
     * Note that this will deserialize the message object from the content of the Base Message.
     * @param baseMsg Base message with data to deserialize
     * @return A message object of the appropriate type
     * @throws CodecException in case of deserialization errors
     */
    @Override
    public DisableMasIface generate(Message baseMsg) throws CodecException
    {
        DisableMasIface msg = new DisableMasIface();
        // The boolean result is dropped; only an exception signals failure.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
