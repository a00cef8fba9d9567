package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostDesc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This message lists the available hosts as host descriptions.
 */
public class MasHostsResp extends Update {

    /**
     * The type field value.
     *
     * This field uniquely identifies this message type.
     */
    public static final Integer DEF_TYPE = 233;



    // <hostDescs> field:

    /**
     * The ID of the "hostDescs" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_HOST_DESCS = 10;

    /**
     * The internal variable for the "hostDescs" field.
     */
    private List<HostDesc> _valHostDescs = null;

    /**
     * Checks if this list has any elements.
     *
     * @return True if the list has at least one element. False otherwise.
     *
     * @see #unsetHostDescs()
     */
    public boolean hasHostDescs()
    {
        // An empty list and a null list both report false, so unsetHostDescs leaves hasHostDescs
        // false even though the list object stays allocated.
        return (countHostDescs() > 0);
    }

    /**
     * Returns the value of "hostDescs" field.
     *
     * @return The value of "hostDescs" field.
     *
     * @see #hasHostDescs()
     * @see #unsetHostDescs()
     * @see #setHostDescs(List)
     */
    public List<HostDesc> getHostDescs()
    {
        // Creating the list lazily lets callers add to the returned list directly; the result is
        // never null.
        if (_valHostDescs == null)
            _valHostDescs = new ArrayList<HostDesc>();

        return _valHostDescs;
    }

    /**
     * Returns the number of "hostDescs" fields.
     *
     * @return The number of "hostDescs" fields.
     */
    public int countHostDescs()
    {
        if (_valHostDescs != null)
            return _valHostDescs.size();
        else
            return 0;
    }

    /**
     * Sets a new value for the "hostDescs" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasHostDescs()
     * @see #unsetHostDescs()
     */
    public void setHostDescs(List<HostDesc> newValue)
    {
        // The given list is stored as is, so later changes the caller makes to it show up in this
        // message.
        _valHostDescs = newValue;
    }

    /**
     * Clears the "hostDescs" list.
     *
     * @see #setHostDescs(List)
     * @see #hasHostDescs()
     */
    public void unsetHostDescs()
    {
        if (_valHostDescs != null)
            _valHostDescs.clear();
    }

    // </hostDescs>



    @Override
    public void clear()
    {
        super.clear();


        if (_valHostDescs != null)
            _valHostDescs.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        // The list is optional, but each descriptor present must validate; a null element would
        // throw here.
        int size = countHostDescs();
        for(int i = 0; i < size; i++)
        {
            HostDesc element = _valHostDescs.get(i);
            element.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();


        setType(DEF_TYPE);

        int size = countHostDescs();
        for(int i = 0; i < size; i++)
        {
            if (_valHostDescs.get(i) != null)
                _valHostDescs.get(i).setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch (hdr.fieldId)
        {
            case FIELD_ID_HOST_DESCS:
            {
                // Host descriptions must arrive as fixed-length fields; a variable-length header
                // is treated as a protocol error.
                if (hdr.isVarLen())
                        throw new CodecException(ErrorCode.ProtocolError);
                HostDesc item = new HostDesc();
                // The descriptor is appended even when deserializeData returns false, and that
                // false result is passed up.
                boolean ret = item.deserializeData(readBuffer);
                {
                    if (_valHostDescs == null)
                        _valHostDescs = new ArrayList<HostDesc>();
                    _valHostDescs.add(_valHostDescs.size(), item);
                }
                return ret;
            }
        }

        return super.deserializeField(hdr, readBuffer);
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);


        int size = countHostDescs();
        for(int i = 0; i < size; i++)
        {
            HostDesc listElem = _valHostDescs.get(i);
            // Each descriptor is serialized into its own buffer so it can be written as one field
            // of known size, repeated under the same ID.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            listElem.serializeData(buffer);
            Codec.appendField(writeTo, buffer, FIELD_ID_HOST_DESCS);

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
     public MasHostsResp generate(Message baseMsg) throws CodecException
     {
         MasHostsResp msg = new MasHostsResp();
         // The result of deserializeFromBase is ignored here, so a false return still produces a
         // message object.
         msg.deserializeFromBase(baseMsg);
         return msg;
     }
}
