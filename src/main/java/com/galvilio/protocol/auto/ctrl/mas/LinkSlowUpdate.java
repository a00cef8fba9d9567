package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update carrying the index of an interface whose link is slow.
 */
public class LinkSlowUpdate extends Update {

    /**
     * The type field value.
     *
     * This field uniquely identifies this message type.
     */
    public static final Integer DEF_TYPE = 320;



    // <slowIfaceIndex> field:

    /**
     * The ID of the "slowIfaceIndex" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_SLOW_IFACE_INDEX = 10;

    /**
     * The internal variable for the "slowIfaceIndex" field.
     */
    private Byte _valSlowIfaceIndex = null;

    /**
     * Checks if this field is set (it can store some memory).
     *
     * @return True if field is set (storage available for it). False otherwise.
     *
     * @see #unsetSlowIfaceIndex()
     */
    public boolean hasSlowIfaceIndex()
    {
        return _valSlowIfaceIndex != null;
    }

    /**
     * Returns the value of "slowIfaceIndex" field.
     *
     * @return The value of "slowIfaceIndex" field.
     *
     * @see #hasSlowIfaceIndex()
     * @see #unsetSlowIfaceIndex()
     * @see #setSlowIfaceIndex(Byte)
     */
    public Byte getSlowIfaceIndex()
    {
        // Unlike the mtu getter, this one returns null when the field is unset.
        return _valSlowIfaceIndex;
    }

    /**
     * Sets a new value for the "slowIfaceIndex" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasSlowIfaceIndex()
     * @see #unsetSlowIfaceIndex()
     */
    public void setSlowIfaceIndex(Byte newValue)
    {
        _valSlowIfaceIndex = newValue;
    }

    /**
     * Clears the "slowIfaceIndex" field.
     * The storage for this field is de-allocated.
     *
     * @see #setSlowIfaceIndex(Byte)
     * @see #hasSlowIfaceIndex()
     */
    public void unsetSlowIfaceIndex()
    {
        _valSlowIfaceIndex = null;
    }

    // </slowIfaceIndex>



    @Override
    public void clear()
    {
        super.clear();


        _valSlowIfaceIndex = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        // slowIfaceIndex is required, so an update without it fails validation even though it can
        // still be serialized.
        if (!hasSlowIfaceIndex())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);


    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();


        setType(DEF_TYPE);
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Each field must use exactly the bytes that remain in the buffer, so a field size that
        // does not reach the buffer end is rejected here.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch (hdr.fieldId)
        {
            case FIELD_ID_SLOW_IFACE_INDEX:
            {
                _valSlowIfaceIndex = Codec.readByte(hdr, readBuffer);

                return true;
            }
        }

        return super.deserializeField(hdr, readBuffer);
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // <slowIfaceIndex> field:
        if (hasSlowIfaceIndex())
        {
            // The field is written only when set, so serializing an unset index writes nothing for
            // it.
            Codec.appendField(writeTo, _valSlowIfaceIndex, FIELD_ID_SLOW_IFACE_INDEX);
        }
    }

    /**
     * Deserializes the message fields from the given message.
     *
     * @param baseMsg The base message to deserialize the fields from.
     *
     * @return The result of the base deserialization.
     *
     * @throws CodecException If the given message is invalid.
     *
     * @see #generate(Message)
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
           throw new CodecException(ErrorCode.InvalidParameter);

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a new message from the given base message.
     *
     * @param baseMsg The base message to deserialize the fields from.
     *
     * @return The new message object.
     *
     * @throws CodecException If the given message is invalid.
     */
     @Override
     public LinkSlowUpdate generate(Message baseMsg) throws CodecException
     {
         LinkSlowUpdate msg = new LinkSlowUpdate();
         // The result of deserializeFromBase is ignored here, so a false return still produces a
         // message object.
         msg.deserializeFromBase(baseMsg);
         return msg;
     }
}
