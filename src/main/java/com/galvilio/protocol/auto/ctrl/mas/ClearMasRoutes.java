package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to remove routes for the specified hosts.
 */
public class ClearMasRoutes extends Request {
    /**
     * Field ID used for 'hostId' field
     */
    public static final int FIELD_ID_HOST_ID = 11;

    /**
     * The type of the message parsed by this class
     */
    public static final Integer DEF_TYPE = 222;

    // 'hostId' is NOT an extended type
    private List<Short> _valHostId = null;

    /**
     * Returns true if at least one value of the 'hostId' field is set.
     * @return true if at least one value of the field is set
     */
    public boolean hasHostId() {
        // An empty list reads as not set, the same as a null list.
        return (countHostId() > 0);
    }

    /**
     * Returns the value of the 'hostId' field.
     * @return The value of the field. An empty list is created if not set.
     */
    public List<Short> getHostId() {
        // The internal list is returned without copying, so callers can change it in place.
        if (_valHostId == null) {
            _valHostId = new ArrayList<>();
        }

        return _valHostId;
    }

    /**
     * Counts the number of elements in the 'hostId' list.
     * @return Number of items in the list.
     */
    public int countHostId() {
        if (_valHostId != null) {
            return _valHostId.size();
        }

        return 0;
    }

    /**
     * Sets the value of the 'hostId' field.
     * @param newValue The new value of the field
     */
    public void setHostId(List<Short> newValue) {
        // The caller's list is stored as is, not copied.
        _valHostId = newValue;
    }

    /**
     * Un-sets the 'hostId' field by clearing the list.
     */
    public void unsetHostId() {
        // The list is cleared in place, which also empties any list the caller passed to
        // setHostId.
        if (_valHostId != null) {
            _valHostId.clear();
        }
    }

    /**
     * Clears up the data on all the fields.
     * This method overrides method from the base class.
     */
    @Override
    public void clear() {
        super.clear();

        if (_valHostId != null) {
            _valHostId.clear();
        }
    }

    /**
     * Checks whether the data on all the fields is set properly.
     * @throws CodecException
     *   If at least one of the fields Is not set properly.
     *   This method overrides method from the base class.
     */
    @Override
    public void validate() throws CodecException {
        super.validate();

        // Only the type is checked; an empty hostId list is allowed.
        if (hasType() == false || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    /**
     * Sets defined values on all the fields.
     * Can only be used if values are defined for the given field.
     * This method overrides method from the base class.
     */
    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

    }

    /**
     * Deserializes the field and sets it's value on the specified field number
     * This method overrides method from the base class.
     * @param hdr Field's header
     * @param readBuffer Read buffer to read data from
     * @return true if the field has been deserialized and set, false otherwise
     * @throws CodecException
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert readBuffer != null;
        assert readBuffer.getOffset() >= 0;

        // The field buffer must end exactly at offset plus fieldSize.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID: {
                // Not an Extended base type

                Short tmpVal = Codec.readShort(hdr, readBuffer);

                // The list is created on the first hostId field; each further field with the same
                // ID appends one value in wire order.
                if (_valHostId == null) {
                    _valHostId = new ArrayList<>();
                }

                _valHostId.add(_valHostId.size(), tmpVal);

                return true;
            }
            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all the fields.
     * This method overrides method from the base class.
     * @param writeTo Writer to write the serialized data to
     * @throws IOException
     * @throws CodecException
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        int lSize = countHostId();

        // Each host ID is written as its own field with ID 11, so an empty list writes nothing.
        for (int i = 0; i < lSize; i++) {
            Short listElem = _valHostId.get(i);

            Codec.appendField(writeTo, listElem, FIELD_ID_HOST_ID);
        }
    }

    /**
     * Initializes the message from the BaseMessage of the message of the same type
     * @param baseMsg The BaseMessage to use as the source
     * @return The result of the base class deserialization
     * @throws CodecException If the base message is null or of a different type
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // Only a base message of type 222 is accepted.
        if (baseMsg.hasType() == false || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public ClearMasRoutes generate(Message baseMsg) throws CodecException {
        ClearMasRoutes msg = new ClearMasRoutes();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
