package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to initialize the tunnel interface.
 */
public class InitializeTunIface extends Request {

    /**
     * The type field value.
     *
     * This field uniquely identifies this message type.
     */
    public static final Integer DEF_TYPE = 200;



    // <addresses> field:

    /**
     * The ID of the "addresses" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_ADDRESSES = 10;

    /**
     * The internal variable for the "addresses" field.
     */
    private List<InetAddress> _valAddresses = null;

    /**
     * Checks if this list has any elements.
     *
     * @return True if the list has at least one element. False otherwise.
     *
     * @see #unsetAddresses()
     */
    public boolean hasAddresses()
    {
        // An empty list and a null list both report false, so unsetAddresses leaves hasAddresses
        // false even though the list object stays allocated.
        return (countAddresses() > 0);
    }

    /**
     * Returns the value of "addresses" field.
     *
     * @return The value of "addresses" field.
     *
     * @see #hasAddresses()
     * @see #unsetAddresses()
     * @see #setAddresses(List)
     */
    public List<InetAddress> getAddresses()
    {
        // Creating the list lazily lets callers add to the returned list directly; the result is
        // never null.
        if (_valAddresses == null)
            _valAddresses = new ArrayList<InetAddress>();

        return _valAddresses;
    }

    /**
     * Returns the number of "addresses" fields.
     *
     * @return The number of "addresses" fields.
     */
    public int countAddresses()
    {
        if (_valAddresses != null)
            return _valAddresses.size();
        else
            return 0;
    }

    /**
     * Sets a new value for the "addresses" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasAddresses()
     * @see #unsetAddresses()
     */
    public void setAddresses(List<InetAddress> newValue)
    {
        // The given list is stored as is, so later changes the caller makes to it show up in this
        // message, and null returns the field to its unallocated state.
        _valAddresses = newValue;
    }

    /**
     * Clears the "addresses" list.
     *
     * @see #setAddresses(List)
     * @see #hasAddresses()
     */
    public void unsetAddresses()
    {
        if (_valAddresses != null)
            _valAddresses.clear();
    }

    // </addresses>

    // <mtu> field:

    /**
     * The ID of the "mtu" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_MTU = 11;

    /**
     * The internal variable for the "mtu" field.
     */
    private Short _valMtu = null;

    /**
     * Checks if this field is set (it can store some memory).
     *
     * @return True if field is set (storage available for it). False otherwise.
     *
     * @see #unsetMtu()
     */
    public boolean hasMtu()
    {
        return _valMtu != null;
    }

    /**
     * Returns the value of "mtu" field.
     *
     * @return The value of "mtu" field, or -1 if it is not set.
     *
     * @see #hasMtu()
     * @see #unsetMtu()
     * @see #setMtu(Short)
     */
    public Short getMtu()
    {
        if (hasMtu())
            return _valMtu;

        // An unset mtu reads as -1, which validate would reject if it were stored, so callers must
        // check hasMtu to tell "unset" from a real value.
        return (short) -1;
    }

    /**
     * Sets a new value for the "mtu" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasMtu()
     * @see #unsetMtu()
     */
    public void setMtu(Short newValue)
    {
        _valMtu = newValue;
    }

    /**
     * Clears the "mtu" field.
     * The storage for this field is de-allocated.
     *
     * @see #setMtu(Short)
     * @see #hasMtu()
     */
    public void unsetMtu()
    {
        _valMtu = null;
    }

    // </mtu>



    @Override
    public void clear()
    {
        super.clear();


        if (_valAddresses != null)
            _valAddresses.clear();
        _valMtu = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        // The mtu is checked only when present; for example 511 fails with FieldValueOutOfRange,
        // and 512 passes.
        if (hasMtu() && _valMtu < (short) 512)
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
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
            case FIELD_ID_ADDRESSES:
            {

                InetAddress item = Codec.readInetAddress(hdr, readBuffer);
                {
                    if (_valAddresses == null)
                        _valAddresses = new ArrayList<InetAddress>();
                    // Items are appended in wire order, so repeated address fields keep the order
                    // they arrived in.
                    _valAddresses.add(_valAddresses.size(), item);
                }
                return true;
            }
            case FIELD_ID_MTU:
            {
                _valMtu = Codec.readShort(hdr, readBuffer);

                return true;
            }
        }

        // Field IDs not handled here go to the parent class, which owns the lower-numbered common
        // fields.
        return super.deserializeField(hdr, readBuffer);
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // <addresses> field:
        int size = countAddresses();
        // Each address is written as its own field with the same ID, which is why the reader
        // appends one item per field.
        for(int i = 0; i < size; i++)
        {
            InetAddress listElem = _valAddresses.get(i);
            Codec.appendField(writeTo, listElem, FIELD_ID_ADDRESSES);

        }


        // <mtu> field:
        if (hasMtu())
        {
            Codec.appendField(writeTo, _valMtu, FIELD_ID_MTU);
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
     public InitializeTunIface generate(Message baseMsg) throws CodecException
     {
         InitializeTunIface msg = new InitializeTunIface();
         // The result of deserializeFromBase is ignored here, so a false return still produces a
         // message object.
         msg.deserializeFromBase(baseMsg);
         return msg;
     }
}
