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

/**
 * Response with details on the new host.
 */
public class CreateMasHostResp extends Update {
    /**
     * Field ID used for 'hostDesc' field
     */
    public static final int FIELD_ID_HOST_DESC = 10;

    /**
     * The type of the message parsed by this class
     */
    public static final Integer DEF_TYPE = 231;

    // 'hostDesc' is an extended type
    private HostDesc _valHostDesc = null;

    /**
     * Returns true if the 'hostDesc' field is set.
     * @return true if the field is set
     */
    public boolean hasHostDesc() {
        // Set means an object is held, whatever its contents.
        return (_valHostDesc != null);
    }

    /**
     * Returns the value of the 'hostDesc' field.
     * @return The value of the field. May return null if not set.
     */
    public HostDesc getHostDesc() {
        return _valHostDesc;
    }

    /**
     * Sets the value of the 'hostDesc' field.
     * @param newValue The new value of the field
     */
    public void setHostDesc(HostDesc newValue) {
        _valHostDesc = newValue;
    }

    /**
     * Un-sets the 'hostDesc' field.
     */
    public void unsetHostDesc() {
        _valHostDesc = null;
    }

    /**
     * Clears up the data on all the fields.
     * This method overrides method from the base class.
     */
    @Override
    public void clear() {
        super.clear();

        _valHostDesc = null;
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

        // The type must be 231; setupDefines sets it.
        if (hasType() == false || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // hostDesc is required in every response.
        if (hasHostDesc() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Always true here because of the check above; this validates the nested description.
        if (hasHostDesc()) {
            // Validate the extended type
            _valHostDesc.validate();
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

        if (_valHostDesc != null) {
            _valHostDesc.setupDefines();
        }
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
            case FIELD_ID_HOST_DESC: {
                // Extended base type
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                HostDesc tmpVal = new HostDesc();

                boolean ret = tmpVal.deserializeData(readBuffer);

                // The value is stored even when deserializeData returns false, and a repeated
                // field replaces the earlier one.
                _valHostDesc = tmpVal;

                return ret;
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

        // The description is encoded into a scratch buffer so that appendField can write its
        // length before the bytes.
        if (hasHostDesc()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            _valHostDesc.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_HOST_DESC);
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

        // Only a base message of type 231 is accepted.
        if (baseMsg.hasType() == false || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public CreateMasHostResp generate(Message baseMsg) throws CodecException {
        CreateMasHostResp msg = new CreateMasHostResp();

        // The boolean result is dropped; only exceptions report failure.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
