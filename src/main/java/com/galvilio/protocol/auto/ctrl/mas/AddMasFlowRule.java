package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.FlowRuleUsername;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request that adds a flow rule on the MA Server
 */
public class AddMasFlowRule extends Request {
    /**
     * Field ID used for 'flowRule' field
     */
    public static final int FIELD_ID_FLOW_RULE = 10;

    /**
     * The type of the message parsed by this class
     */
    public static final Integer DEF_TYPE = 270;

    // 'flowRule' is an extended type
    private FlowRuleUsername _valFlowRule = null;

    /**
     * Returns true if the 'flowRule' field is set.
     * @return true if the field is set
     */
    public boolean hasFlowRule() {
        // The field counts as set whenever a FlowRuleUsername object is held, even if that
        // object's own fields are empty.
        return (_valFlowRule != null);
    }

    /**
     * Returns the value of the 'flowRule' field.
     * @return The value of the field. May return null if not set.
     */
    public FlowRuleUsername getFlowRule() {
        return _valFlowRule;
    }

    /**
     * Sets the value of the 'flowRule' field.
     * @param newValue The new value of the field
     */
    public void setFlowRule(FlowRuleUsername newValue) {
        _valFlowRule = newValue;
    }

    /**
     * Un-sets the 'flowRule' field.
     */
    public void unsetFlowRule() {
        _valFlowRule = null;
    }

    /**
     * Clears up the data on all the fields.
     * This method overrides method from the base class.
     */
    @Override
    public void clear() {
        super.clear();

        _valFlowRule = null;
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

        // The type must equal 270 here; setupDefines is what sets it, so a message built by hand
        // fails validation until setupDefines runs.
        if (hasType() == false || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // The flow rule is required, so a request without one never passes validation.
        if (hasFlowRule() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Always true at this point because of the check above; the nested rule is validated after
        // the required-field check.
        if (hasFlowRule()) {
            // Validate the extended type
            _valFlowRule.validate();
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

        if (_valFlowRule != null) {
            _valFlowRule.setupDefines();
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

        // A field is handed in as its own buffer, so the offset plus the field size must land
        // exactly on the buffer end; any other length is rejected before decoding.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
            readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_FLOW_RULE: {
                // Extended base type
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                FlowRuleUsername tmpVal = new FlowRuleUsername();

                boolean ret = tmpVal.deserializeData(readBuffer);

                // The new value replaces any earlier one, so when the field repeats the last copy
                // wins, and it is stored even when deserializeData returns false.
                _valFlowRule = tmpVal;

                return ret;
            }
            default:
                // Field IDs not handled here go to the base class, which decodes the common header
                // fields.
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

        // An unset rule is left out of the output instead of written as empty; the nested data is
        // encoded into a scratch buffer first so appendField can write its length.
        if (hasFlowRule()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            _valFlowRule.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_FLOW_RULE);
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

        // A base message whose type is not 270 is refused, so generate cannot turn some other
        // message into this request.
        if (baseMsg.hasType() == false || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public AddMasFlowRule generate(Message baseMsg) throws CodecException {
        AddMasFlowRule msg = new AddMasFlowRule();

        // The result of deserializeFromBase is dropped; only a thrown CodecException signals
        // failure to the caller.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
