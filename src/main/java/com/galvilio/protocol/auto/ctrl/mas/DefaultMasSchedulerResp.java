package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message sent as a response to GetDefaultMasScheduler, or when the default scheduling method
 * causes scheduling method to change for the interface.
 */
@SuppressWarnings("unused")
public class DefaultMasSchedulerResp extends Update
{
    /**
     * Field IDs are the on-wire tags; they must match the peer's protocol definition, and an ID in
     * the base class range would shadow the base field in deserializeField.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_SCHEDULER = 11;
    public static final int FIELD_ID_GROUP_INDEX = 12;

    /**
     * Message type code that validate and deserializeFromBase require; setupDefines writes it into
     * the Type field.
     */
    public static final Integer DEF_TYPE = 0x000000FC;

    private Short _valHostId = null;
    private Scheduler _valScheduler = null;
    private Byte _valGroupIndex = null;

    /**
     * Constructs an empty DefaultMasSchedulerResp message.
     */
    public DefaultMasSchedulerResp()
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
     * Checks if the message object has Scheduler field set
     * @return True if the message object has Scheduler field set, false otherwise.
     */
    public boolean hasScheduler()
    {
        return _valScheduler != null;
    }

    /**
     * Gets the value of the Scheduler field.
     * <p> Default MAS scheduling method.</p>
     * @return The value of the Scheduler field (may be null)
     */
    public Scheduler getScheduler()
    {
        return _valScheduler;
    }

    /**
     * Sets the new value of the Scheduler field.
     * @param newValue The new value for the field (may be null)
     */
    public void setScheduler(Scheduler newValue)
    {
        _valScheduler = newValue;
    }

    /**
     * Unsets the value of the Scheduler field.
     */
    public void unsetScheduler()
    {
        _valScheduler = null;
    }

    /**
     * Checks if the message object has GroupIndex field set
     * @return True if the message object has GroupIndex field set, false otherwise.
     */
    public boolean hasGroupIndex()
    {
        return _valGroupIndex != null;
    }

    /**
     * Gets the value of the GroupIndex field.
     * <p> Index of the group of physical interfaces to use.</p>
     * @return The value of the GroupIndex field (may be null)
     */
    public Byte getGroupIndex()
    {
        return _valGroupIndex;
    }

    /**
     * Sets the new value of the GroupIndex field.
     * @param newValue The new value for the field (may be null)
     */
    public void setGroupIndex(Byte newValue)
    {
        _valGroupIndex = newValue;
    }

    /**
     * Unsets the value of the GroupIndex field.
     */
    public void unsetGroupIndex()
    {
        _valGroupIndex = null;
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
        _valScheduler = null;
        _valGroupIndex = null;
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

        // A missing or different Type means the object was not set up through setupDefines or was
        // parsed from another message kind.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // HostId and Scheduler are required; GroupIndex is optional and is not checked here.
        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasScheduler())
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

        // The buffer must end exactly at the end of this field, so offset plus fieldSize has to
        // equal the buffer size; for example, offset 6 with fieldSize 2 needs a buffer of size 8.
        // The null test still runs when assertions are disabled.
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

            case FIELD_ID_SCHEDULER:
                // A scheduler code that maps to no enum constant yields null, which is rejected as
                // invalid data rather than treated as an unset field.
                _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                if (_valScheduler == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true;

            case FIELD_ID_GROUP_INDEX:
                _valGroupIndex = Codec.readByte(hdr, readBuffer);
                return true;

            default:
                // Unknown IDs go to the base class, which handles its own fields or reports the
                // field as not deserialized.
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
        // Base fields are written first; the fields below follow in ascending ID order, and unset
        // optional fields are simply left out.
        super.serializeAllFields(writeTo);

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasScheduler())
        {
            // The enum writes itself under its field ID; this runs only when hasScheduler is true,
            // so it is never reached with null.
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        if (hasGroupIndex())
        {
            Codec.appendField(writeTo, _valGroupIndex, FIELD_ID_GROUP_INDEX);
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
        // The type check comes before the base parse, so a message of another kind is refused
        // before any field of it is read.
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
    public DefaultMasSchedulerResp generate(Message baseMsg) throws CodecException
    {
        DefaultMasSchedulerResp msg = new DefaultMasSchedulerResp();
        // The boolean result is ignored; a failed parse surfaces only as a CodecException,
        // otherwise a possibly partly filled message is returned.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
