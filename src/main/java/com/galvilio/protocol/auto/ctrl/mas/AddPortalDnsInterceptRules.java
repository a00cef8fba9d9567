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
 * Sends DNS hostname intercept rules to the Portal.
 */
public class AddPortalDnsInterceptRules extends Request {
    /**
     * Field ID used for 'interceptHostnames' field
     */
    public static final int FIELD_ID_INTERCEPT_HOSTNAMES = 10;

    /**
     * The type of the message parsed by this class
     */
    public static final Integer DEF_TYPE = 281;

    // 'interceptHostnames' is NOT an extended type
    private List<String> _valInterceptHostnames = null;

    /**
     * Returns true if at least one value of the 'interceptHostnames' field is set.
     * @return true if at least one value of the field is set
     */
    public boolean hasInterceptHostnames() {
        // A list that exists but is empty still counts as not set.
        return (countInterceptHostnames() > 0);
    }

    /**
     * Returns the value of the 'interceptHostnames' field.
     * @return The value of the field. An empty list is created if not set.
     */
    public List<String> getInterceptHostnames() {
        // The returned list is the live internal list, so adding to it changes the message
        // directly.
        if (_valInterceptHostnames == null) {
            _valInterceptHostnames = new ArrayList<>();
        }

        return _valInterceptHostnames;
    }

    /**
     * Counts the number of elements in the 'interceptHostnames' list.
     * @return Number of items in the list.
     */
    public int countInterceptHostnames() {
        if (_valInterceptHostnames != null) {
            return _valInterceptHostnames.size();
        }

        return 0;
    }

    /**
     * Sets the value of the 'interceptHostnames' field.
     * @param newValue The new value of the field
     */
    public void setInterceptHostnames(List<String> newValue) {
        // The given list is stored without copying, so later changes by the caller show up in the
        // message.
        _valInterceptHostnames = newValue;
    }

    /**
     * Un-sets the 'interceptHostnames' field by clearing the list.
     */
    public void unsetInterceptHostnames() {
        // The list is emptied, not dropped, so a list handed to setInterceptHostnames is cleared
        // as well.
        if (_valInterceptHostnames != null) {
            _valInterceptHostnames.clear();
        }
    }

    /**
     * Clears up the data on all the fields.
     * This method overrides method from the base class.
     */
    @Override
    public void clear() {
        super.clear();

        if (_valInterceptHostnames != null) {
            _valInterceptHostnames.clear();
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

        if (hasType() == false || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // At least one hostname is required; an empty or missing list fails with
        // ListSizeOutOfRange instead of RequiredFieldNotSet.
        if (countInterceptHostnames() < 1) {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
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

        // The field buffer must end exactly at offset plus fieldSize, or the field is rejected.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_INTERCEPT_HOSTNAMES: {
                // Not an Extended base type

                String tmpVal = Codec.readString(hdr, readBuffer);

                // Each hostname arrives as its own field with the same ID, so repeats are appended
                // in the order they are read.
                if (_valInterceptHostnames == null) {
                    _valInterceptHostnames = new ArrayList<>();
                }

                // Adding at size() appends to the end, which keeps the wire order.
                _valInterceptHostnames.add(_valInterceptHostnames.size(), tmpVal);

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

        int lSize = countInterceptHostnames();

        // Every element is written as a separate field with the same ID, matching how
        // deserializeField gathers them back into the list.
        for (int i = 0; i < lSize; i++) {
            String listElem = _valInterceptHostnames.get(i);

            Codec.appendField(writeTo, listElem, FIELD_ID_INTERCEPT_HOSTNAMES);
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

        // Only a base message of type 281 is accepted.
        if (baseMsg.hasType() == false || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public AddPortalDnsInterceptRules generate(Message baseMsg) throws CodecException {
        AddPortalDnsInterceptRules msg = new AddPortalDnsInterceptRules();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
