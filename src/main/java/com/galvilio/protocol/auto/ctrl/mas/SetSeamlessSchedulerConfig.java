package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Seamless scheduler message whose scheduler field is fixed to Seamless. setupDefines writes that
 * value and validate rejects any other value.
 */
public class SetSeamlessSchedulerConfig extends SetSeamlessSchedulerBaseConfig
{
    public static final int FIELD_ID_IGNORE_REPL_COUNTS_LENGTH = 0x000f;
    private Short _valIgnoreReplCountsLength = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasIgnoreReplCountsLength()
    {
        return _valIgnoreReplCountsLength != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Short.
     *
     * This is an auto-generated method
     * It returns the value of "Ignore Replication Counts Len." from the message as a Short.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Short getIgnoreReplCountsLength()
    {
        if (!hasIgnoreReplCountsLength()) {
            // An unset value reads as 5. It is not stored and not serialized.
            return (short) 5;
        }

        return _valIgnoreReplCountsLength;
    }

    /**
     * 'Scalar' that holds a single value of type Short.
     * @param val New value to be set
     */
    public void setIgnoreReplCountsLength(Short val)
    {
        _valIgnoreReplCountsLength = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetIgnoreReplCountsLength()
    {
        _valIgnoreReplCountsLength = null;
    }

    /**
     * Resets the values of all the fields in the message.
     */
    @Override
    public void clear()
    {
        super.clear();
        _valIgnoreReplCountsLength = null;

    }

    /**
     * Validates all the fields of this message.
     *
     * @throws CodecException if any of the fields (or their values) are invalid.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();
        // The scheduler must be present. An unset value fails validation even though setupDefines
        // would fill it in, so setupDefines must run before validate on locally built messages.
        if (!hasScheduler())
        {
            // this field is scalar and has a defined value on the default level
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Any scheduler other than DEF_SCHEDULER fails, which stops this class from carrying
        // another scheduler's settings.
        if (!DEF_SCHEDULER.equals(getScheduler()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Don't have anything else to check
    }

    public static final Scheduler DEF_SCHEDULER = Scheduler.Seamless;

    /**
     * Sets all the defined values in this message.
     * If there are any embedded messages, this method
     * calls their setupDefines() too.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
        // This runs after the parent defines, so this value overrides any scheduler that the
        // parent may have set.
        setScheduler(DEF_SCHEDULER);

    }

    /**
     * This is a method required by the Serializable interface.
     * Allows this message to be converted from binary format into individual fields.
     *
     * @param header Field header with field ID, and field size
     * @param buf Buffer used to read the field value from
     *
     * @return true if the field has been recognized and deserialized successfully
     *         false if there is no field with the given ID defined for this message
     *
     * @throws CodecException if the field has invalid value
     */
    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException
    {
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) ||
            ((buf.getOffset() + header.fieldSize) != buf.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_IGNORE_REPL_COUNTS_LENGTH:
                {
                    _valIgnoreReplCountsLength = Codec.<Short>readShort(header, buf);
                    return true;
                }

            default:
                // All other IDs, including the link priority and trigger fields, are decoded by
                // SetSeamlessSchedulerBaseConfig.
                return super.deserializeField(header, buf);
        }
    }

    /**
     * This is a method required by the Serializable interface.
     * It converts this Message's fields into a binary format and
     * puts it out to the given stream.
     *
     * @param stream Output stream to put the serialized fields into.
     *
     * @throws IOException on stream write error
     * @throws CodecException on serialization error
     */
    @Override
    public void serializeAllFields(OutputStream stream)
        throws IOException, CodecException
    {
        super.serializeAllFields(stream);
        if (hasIgnoreReplCountsLength())
        {
            Codec.appendField(stream, _valIgnoreReplCountsLength, FIELD_ID_IGNORE_REPL_COUNTS_LENGTH);
        }

    }

/**
 * This auto-generated method processes the base message, serializes its data and then deserializes it into
 * this message.
 * It is useful for casting the object of a base message to the object of a child message (this).
 *
 * @return true if deserialization was successful
 */
    @Override
    public boolean deserializeFromBase(Message base)
        throws CodecException
    {
        return super.deserializeFromBase(base);
    }

    /**
     * Returns a new SetSeamlessSchedulerConfig instance that is generated by
     * deserializing the given Message.
     *
     * @return SetSeamlessSchedulerConfig instance.
     */
    @Override
    public SetSeamlessSchedulerConfig generate(Message base) throws CodecException
    {
        SetSeamlessSchedulerConfig ret = new SetSeamlessSchedulerConfig();
        // As in the parent class, the success flag is discarded, so callers get an instance even
        // when the conversion fails.
        ret.deserializeFromBase(base);
        return ret;
    }

}
