package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.IfaceState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
* Message carrying information about the interfaces of hosts.
*
*/
public class MasIfacesResp extends Update
{
    /**
     * Each list element travels as its own field with this ID, so a list of N hosts is written as
     * N repeated fields, not as one field holding a list.
     */
    public static final int FIELD_ID_HOSTS_IFACES = 10;

    /**
     * Message type code that validate() and deserializeFromBase() require and setupDefines()
     * writes; a base message with any other type is rejected.
     */
    public static final Integer DEF_TYPE = 242;

    private List<HostIfaces> _valHostsIfaces = null;

    /**
    * Gets a value indicating whether this field has been set
    *
    * <p>For multi-valued fields, this method returns TRUE if there are
    * more than 0 elements
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasHostsIfaces()
    {
        // An empty list and a null list both count as unset, so the field cannot be told apart
        // from missing once it holds zero elements.
        return countHostsIfaces() > 0;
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
    public List<HostIfaces> getHostsIfaces()
    {
        // Creates the list on first access so callers can add to it directly; from then on the
        // returned reference is the stored list itself.
        if (_valHostsIfaces == null) {
            _valHostsIfaces = new ArrayList<HostIfaces>();
        }

        return _valHostsIfaces;
    }
    /**
    * Returns the number of elements on the list
    *
    * @return The number of elements on the list
    */
    public int countHostsIfaces()
    {
        if (_valHostsIfaces != null) {
            return _valHostsIfaces.size();
        }
        return 0;
    }

    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setHostsIfaces(List<HostIfaces> newValue)
    {
        // Stores the caller's list reference as given; later changes the caller makes to that list
        // show up in this message.
        _valHostsIfaces = newValue;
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
    public void unsetHostsIfaces()
    {
        // Clears in place rather than nulling, so a reference obtained earlier from
        // getHostsIfaces() stays attached to this message.
        if (_valHostsIfaces != null) {
            _valHostsIfaces.clear();
        }
    }

    /**
    * Clears the object, resetting all fields inside
    */
    @Override
    public void clear()
    {
        super.clear();
        // Keeps the list object alive and empty, so outstanding references from getHostsIfaces()
        // see the reset.
        if (_valHostsIfaces != null) {
            _valHostsIfaces.clear();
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
        // The type check comes after super.validate() so base-level errors are reported first; a
        // message built without setupDefines() fails here.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        int lSize = countHostsIfaces();
        for (int i = 0; i < lSize; i++) {
            // A null element makes this throw NullPointerException, whereas setupDefines() skips
            // null elements.
            HostIfaces varRef = _valHostsIfaces.get(i);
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
        // Forces the type to DEF_TYPE whatever was set before; call this before serializing so
        // that validate() passes.
        setType(DEF_TYPE);
        int lSize = countHostsIfaces();
        for (int i = 0; i < lSize; i++) {
            if (_valHostsIfaces.get(i) != null) {
                _valHostsIfaces.get(i).setupDefines();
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
        // The field content must fill exactly the rest of the buffer. For example, offset 4 with
        // fieldSize 6 needs a buffer size of 10; otherwise the header and the buffer disagree.
        if ((null == readBuffer) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
        case FIELD_ID_HOSTS_IFACES:
            {
                // A nested structure is expected here, so a variable-length header is treated as a
                // protocol error rather than being read.
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                HostIfaces tmpVal = new HostIfaces();
                // The element is added even when parsing returns false, so a partly parsed host
                // still appears in the list.
                boolean ret = tmpVal.deserializeData(readBuffer);
                if (null == _valHostsIfaces) {
                    _valHostsIfaces = new ArrayList<HostIfaces>();
                }
                // Appends at the end, so elements keep the order in which their repeated fields
                // appear on the wire.
                _valHostsIfaces.add(_valHostsIfaces.size(), tmpVal);

                return ret;
            }
        default:
            // Field IDs below 10 belong to the base message, so unknown IDs go to the parent class
            // to handle or reject.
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
        // Base fields are written first, so the parent's fields come before this class's fields in
        // the output.
        super.serializeAllFields(writeTo);

        int lSize = countHostsIfaces();
        for (int i = 0; i < lSize; i++) {
            HostIfaces listElem = _valHostsIfaces.get(i);
            // Each element is serialized into its own buffer first, because appendField needs the
            // finished content to write the field header and its size.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            // A null element throws NullPointerException here; only elements that are not null can
            // be serialized.
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_HOSTS_IFACES);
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
        // The type is checked before any content is parsed, so a message of another type is
        // rejected without changing this object.
        if (null == baseMsg) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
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
    public MasIfacesResp generate(Message baseMsg) throws CodecException
    {
        // Builds a fresh instance so that the object this is called on is never modified; any
        // parse failure propagates as CodecException.
        MasIfacesResp msg = new MasIfacesResp();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

    /**
     * Nested structure with a required host ID and a repeated interface-state field; it is carried
     * as one HOSTS_IFACES element of the enclosing message.
     */
    public static class HostIfaces extends Serializable
    {
        /**
         * Field IDs start at 1 here because this structure has no parent fields, unlike the
         * message, which starts at 10.
         */
        public static final int FIELD_ID_HOST_ID = 1;
        public static final int FIELD_ID_IFACES = 2;

        private Short _valHostId = null;
        private List<IfaceState> _valIfaces = null;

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
        * Gets a value indicating whether this field has been set
        *
        * <p>For multi-valued fields, this method returns TRUE if there are
        * more than 0 elements
        *
        * @return TRUE if the field has been set, FALSE otherwise
        */
        public boolean hasIfaces()
        {
            return countIfaces() > 0;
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
        public List<IfaceState> getIfaces()
        {
            if (_valIfaces == null) {
                _valIfaces = new ArrayList<IfaceState>();
            }

            return _valIfaces;
        }
        /**
        * Returns the number of elements on the list
        *
        * @return The number of elements on the list
        */
        public int countIfaces()
        {
            if (_valIfaces != null) {
                return _valIfaces.size();
            }
            return 0;
        }

        /**
        * Sets value for this field
        *
        * @param newValue The new value to set
        *
        */
        public void setIfaces(List<IfaceState> newValue)
        {
            _valIfaces = newValue;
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
        public void unsetIfaces()
        {
            if (_valIfaces != null) {
                _valIfaces.clear();
            }
        }

        /**
        * Clears the object, resetting all fields inside
        */
        @Override
        public void clear()
        {
            // The host ID becomes null while the interface list is only emptied, so references to
            // that list stay valid.
            _valHostId = null;
            if (_valIfaces != null) {
                _valIfaces.clear();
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

            // Only the host ID is mandatory; a host with no interfaces is valid.
            if (!hasHostId()) {
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            }

            int lSize = countIfaces();
            for (int i = 0; i < lSize; i++) {
                IfaceState varRef = _valIfaces.get(i);
                varRef.validate();
            }
        }

        /**
        * Sets up defined values of the list elements.
        *
        */
        @Override
        public void setupDefines()
        {
            int lSize = countIfaces();
            for (int i = 0; i < lSize; i++) {
                if (_valIfaces.get(i) != null) {
                    _valIfaces.get(i).setupDefines();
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
            if ((null == readBuffer) ||
                (hdr.fieldSize < 0) ||
                (readBuffer.getOffset() < 0) ||
                (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

        switch (hdr.fieldId) {
        case FIELD_ID_HOST_ID:
            // Codec.readShort takes its size from the header, so a wrongly sized host-ID field is
            // rejected there.
            _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            case FIELD_ID_IFACES:
                {
                    if (hdr.isVarLen()) {
                        throw new CodecException(ErrorCode.ProtocolError);
                    }
                    IfaceState tmpVal = new IfaceState();
                    // The parsed interface state is kept even when parsing reports false; the
                    // caller receives that result through ret.
                    boolean ret = tmpVal.deserializeData(readBuffer);
                    if (null == _valIfaces) {
                        _valIfaces = new ArrayList<IfaceState>();
                    }
                    _valIfaces.add(_valIfaces.size(), tmpVal);

                    return ret;
                }
            default:
                // With no parent to fall back on, an unknown field ID returns false instead of
                // throwing.
                return false;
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

            // A missing host ID is simply not written, so serializing without validate() can
            // produce a structure that validate() would reject on the other side.
            if (hasHostId()) {
                Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
            }
            int lSize = countIfaces();
            for (int i = 0; i < lSize; i++) {
                IfaceState listElem = _valIfaces.get(i);
                ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
                listElem.serializeData(tmpBuf);
                Codec.appendField(writeTo, tmpBuf, FIELD_ID_IFACES);
            }
        }

    }
}
