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
* Message carrying the scheduler config of a host.
*
*/
public class MasSchedulerConfigResp extends Update
{
    /**
     * The three field IDs must stay unique across this class and its parent, because
     * deserializeField dispatches on them.
     */
    public static final int FIELD_ID_SCHEDULER = 10;
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;
    public static final int FIELD_ID_HOST_ID = 12;

    /**
     * Message type code that validate() and deserializeFromBase() enforce.
     */
    public static final Integer DEF_TYPE = 262;

    private Scheduler _valScheduler = null;
    private Byte _valSchedGroupIndex = null;
    private Short _valHostId = null;

    /**
    * Gets a value indicating whether this field has been set
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasScheduler()
    {
        return _valScheduler != null;
    }
    /**
    * Gets value of this field
    *
    * <p>The field should first be set using appropriate set method, or
    * have been set when parsing message content.
    *
    * <p>If you are not sure if there is anything stored in this field,
    * use the <code>has()</code> method.
    *
    * @return Content of this the field, or NULL if it's not set
    */
    public Scheduler getScheduler()
    {
        return _valScheduler;
    }
    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    protected void setScheduler(Scheduler newValue)
    {
        // The setter and unsetter are protected, so code outside the package or subclasses can
        // read the scheduler but cannot set it.
        _valScheduler = newValue;
    }

    protected void unsetScheduler()
    {
        _valScheduler = null;
    }
    /**
    * Gets a value indicating whether this field has been set
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasSchedGroupIndex()
    {
        return _valSchedGroupIndex != null;
    }
    /**
    * Gets value of this field
    *
    * <p>The field should first be set using appropriate set method, or
    * have been set when parsing message content.
    *
    * <p>If you are not sure if there is anything stored in this field,
    * use the <code>has()</code> method.
    *
    * @return Content of this the field, or 0 if it's not set
    */
    public Byte getSchedGroupIndex()
    {
        // An unset index reads as 0, so the getter cannot tell a missing index from an explicit 0;
        // use hasSchedGroupIndex() to find out.
        if (hasSchedGroupIndex()) {
            return _valSchedGroupIndex;
        }
        else {
            return (byte) 0;
        }
    }
    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setSchedGroupIndex(Byte newValue)
    {
        _valSchedGroupIndex = newValue;
    }

    public void unsetSchedGroupIndex()
    {
        _valSchedGroupIndex = null;
    }
    /**
    * Gets a value indicating whether this field has been set
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }
    /**
    * Gets value of this field
    *
    * <p>The field should first be set using appropriate set method, or
    * have been set when parsing message content.
    *
    * <p>If you are not sure if there is anything stored in this field,
    * use the <code>has()</code> method.
    *
    * @return Content of this the field, or NULL if it's not set
    */
    public Short getHostId()
    {
        return _valHostId;
    }
    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
    * Clears the object, resetting all fields inside
    */
    @Override
    public void clear()
    {
        super.clear();
        // Unlike the list-based messages, every field here is set back to null, so has methods
        // return false after clear().
        _valScheduler = null;
        _valSchedGroupIndex = null;
        _valHostId = null;
    }

    /**
    * Validates the object's contents
    *
    * <p>This method should validate the object's contents,
    * making sure all mandatory fields are set, and performing
    * any other type checking that can be done on content,
    * without understanding the meaning of the message.
    *
    * @throws CodecException Thrown if validation fails
    */
    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The scheduler and the host ID are required, while the group index is optional and may be
        // left out.
        if (!hasScheduler()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
    * Sets the defined message type.
    *
    */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    /**
    * Template method for deserializing field content.
    *
    * <p>The ReadBuffer offset will be set to where the content of the field starts.
    * The size remaining in the ReadBuffer will be the field's size as specified in its header.
    *
    * @param hdr Header of the field (from the header of this field)
    * @param readBuffer Buffer that the field's content should be read from
    *
    * @return TRUE if the field was successfully parsed, FALSE if it wasn't and shouldn't be parsed.
    * @throws CodecException If there is an error when parsing (like the field is not e.g. the right size)
    */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(null != readBuffer);
        assert(readBuffer.getOffset() >= 0);
        if ((null == readBuffer) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_SCHEDULER:
            // A raw value that no Scheduler constant matches gives null, which is reported as
            // InvalidData instead of leaving the field unset.
            _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
            if (_valScheduler == null) {
                throw new CodecException(ErrorCode.InvalidData);
            }
                return true;
            case FIELD_ID_SCHED_GROUP_INDEX:
            // The value is read with the size given in the header; a header of the wrong size is
            // rejected by Codec.
            _valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
                return true;
            case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            default:
            return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
    * Serializes all fields, writing them to the specified output stream.
    *
    * <p>NULL is a valid value for all optional message fields.
    * In which case they are treated as if they were unset (not serialized).
    *
    * @param writeTo Stream used for serializing the data
    *
    * @throws IOException If writing the serialized data fails
    * @throws CodecException If serialization fails
    */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        if (hasScheduler()) {
            // The enum writes its own numeric value under the given field ID.
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

        if (hasSchedGroupIndex()) {
            // An unset index is not written, so the receiver reads it as the default of 0.
            Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }
    }

    /**
    * Deserializes the message from the specified base message
    *
    * @param baseMsg The intermediate message to use
    *   to deserialize the data
    *
    * @throws CodecException If deserialization fails
    * @return TRUE if object was fully parsed, FALSE if not.
    */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (null == baseMsg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // Rejects any base message whose type is not DEF_TYPE before parsing its content.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
    * Generates a new message instance
    *
    * This method relies on the deserializeFromBase() method to parse the content
    * of the message.
    *
    * @param baseMsg Base message
    *
    * @return New instance of the correct message type, with its value populated
    * @throws CodecException If parsing fails
    */
    @Override
    public MasSchedulerConfigResp generate(Message baseMsg) throws CodecException
    {
        MasSchedulerConfigResp msg = new MasSchedulerConfigResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

}
