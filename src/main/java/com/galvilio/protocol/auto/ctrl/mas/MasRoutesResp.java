package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
* Message carrying a list of host routes.
*
*/
public class MasRoutesResp extends Update
{
    /**
     * Each route is written as its own repeated field with this ID, in list order.
     */
    public static final int FIELD_ID_ROUTES = 11;

    /**
     * Message type code that is checked on validation and parsing and set by setupDefines().
     */
    public static final Integer DEF_TYPE = 221;

    private List<HostRoute> _valRoutes = null;

    /**
    * Gets a value indicating whether this field has been set
    *
    * <p>For multi-valued fields, this method returns TRUE if there are
    * more than 0 elements
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasRoutes()
    {
        // An empty list reads as unset, just as a null list does.
        return countRoutes() > 0;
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
    * <p>If the field is not set, an empty list is created and returned.
    *
    * @return Content of this field
    */
    public List<HostRoute> getRoutes()
    {
        // Created lazily; the returned list is the stored one, so adding to it changes this
        // message.
        if (_valRoutes == null) {
            _valRoutes = new ArrayList<HostRoute>();
        }

        return _valRoutes;
    }
    /**
    * Returns the number of elements on the list
    *
    * @return The number of elements on the list
    */
    public int countRoutes()
    {
        if (_valRoutes != null) {
            return _valRoutes.size();
        }
        return 0;
    }

    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setRoutes(List<HostRoute> newValue)
    {
        _valRoutes = newValue;
    }

    /**
    * Removes all values from this multi-valued field;
    *
    * <p>If you have a reference to the field already,
    * it is suggested to just clear() that reference,
    * instead of calling this method.
    *
    * <p>This removes all values, but does not change the state
    * of the field. If the field was set, it will still be set,
    * but it will contain an empty list.
    */
    public void unsetRoutes()
    {
        // Empties the list in place so earlier references from getRoutes() stay attached to this
        // message.
        if (_valRoutes != null) {
            _valRoutes.clear();
        }
    }

    /**
    * Clears the object, resetting all fields inside
    */
    @Override
    public void clear()
    {
        super.clear();
        if (_valRoutes != null) {
            _valRoutes.clear();
        }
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
        // A message that has not had setupDefines() or setType(DEF_TYPE) applied fails here with
        // DefinedValueMismatch.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        int lSize = countRoutes();
        for (int i = 0; i < lSize; i++) {
            HostRoute varRef = _valRoutes.get(i);
            varRef.validate();
        }
    }

    /**
    * Sets the defined message type and sets up defined values of the list elements.
    *
    */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
        int lSize = countRoutes();
        for (int i = 0; i < lSize; i++) {
            if (_valRoutes.get(i) != null) {
                _valRoutes.get(i).setupDefines();
            }
        }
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
        // The field content must end exactly at the end of the buffer; any mismatch between header
        // size and remaining bytes is rejected.
        if ((null == readBuffer) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_ROUTES:
            {
                // A route is a nested structure, so a variable-length header counts as a protocol
                // error.
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                HostRoute tmpVal = new HostRoute();
                boolean ret = tmpVal.deserializeData(readBuffer);
                if (null == _valRoutes) {
                    _valRoutes = new ArrayList<HostRoute>();
                }
                // The route is appended even if parsing returned false, and the false result is
                // passed on to the caller.
                _valRoutes.add(_valRoutes.size(), tmpVal);

                return ret;
            }
        default:
            // IDs below 10 belong to the base message and are left to the parent class.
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

        int lSize = countRoutes();
        for (int i = 0; i < lSize; i++) {
            HostRoute listElem = _valRoutes.get(i);
            // Each route is buffered on its own so the field header can carry the exact serialized
            // size.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_ROUTES);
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
        // Rejects a base message of another type before any of its fields are parsed into this
        // object.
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
    public MasRoutesResp generate(Message baseMsg) throws CodecException
    {
        MasRoutesResp msg = new MasRoutesResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

}
