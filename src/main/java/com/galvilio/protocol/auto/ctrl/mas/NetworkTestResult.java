package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Message carrying the result of a network test for a host.
*
*/
public class NetworkTestResult extends Update
{
    /**
     * Field IDs begin at 10, leaving the lower IDs to the base message.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_QUALITY_SCORE = 11;
    public static final int FIELD_ID_QUALITY_METRICS = 12;

    /**
     * Message type code required by validate() and deserializeFromBase() and written by
     * setupDefines().
     */
    public static final Integer DEF_TYPE = 292;

    private Short _valHostId = null;
    private QualityScore _valQualityScore = null;
    private QualityMetrics _valQualityMetrics = null;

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
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasQualityScore()
    {
        return _valQualityScore != null;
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
    public QualityScore getQualityScore()
    {
        return _valQualityScore;
    }
    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setQualityScore(QualityScore newValue)
    {
        _valQualityScore = newValue;

    }

    public void unsetQualityScore()
    {
        _valQualityScore = null;
    }
    /**
    * Gets a value indicating whether this field has been set
    *
    * @return TRUE if the field has been set, FALSE otherwise
    */
    public boolean hasQualityMetrics()
    {
        return _valQualityMetrics != null;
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
    public QualityMetrics getQualityMetrics()
    {
        return _valQualityMetrics;
    }
    /**
    * Sets value for this field
    *
    * @param newValue The new value to set
    *
    */
    public void setQualityMetrics(QualityMetrics newValue)
    {
        _valQualityMetrics = newValue;

    }

    public void unsetQualityMetrics()
    {
        _valQualityMetrics = null;
    }

    /**
    * Clears the object, resetting all fields inside
    */
    @Override
    public void clear()
    {
        super.clear();
        _valHostId = null;
        _valQualityScore = null;
        _valQualityMetrics = null;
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
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Only the host ID is mandatory; the score and the metrics are each checked only when
        // present.
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasQualityScore()) {
            _valQualityScore.validate();
        }

        if (hasQualityMetrics()) {
            _valQualityMetrics.validate();
        }
    }

    /**
    * Sets the defined message type and sets up defined values of the nested fields.
    *
    */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
        // Nested structures that are set get their own defined values as well, so a later
        // validate() on them can pass.
        if (_valQualityScore != null) {
            _valQualityScore.setupDefines();
        }
        if (_valQualityMetrics != null) {
            _valQualityMetrics.setupDefines();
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
            _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            case FIELD_ID_QUALITY_SCORE:
                {
                    if (hdr.isVarLen()) {
                        throw new CodecException(ErrorCode.ProtocolError);
                    }
                    QualityScore tmpVal = new QualityScore();
                    boolean ret = tmpVal.deserializeData(readBuffer);
                    // The parsed score is stored even when parsing returns false. A repeated field
                    // with this ID replaces any earlier value, so the last one wins.
                    _valQualityScore = tmpVal;

                    return ret;
                }
            case FIELD_ID_QUALITY_METRICS:
                {
                    if (hdr.isVarLen()) {
                        throw new CodecException(ErrorCode.ProtocolError);
                    }
                    QualityMetrics tmpVal = new QualityMetrics();
                    boolean ret = tmpVal.deserializeData(readBuffer);
                    // The metrics follow the same rule as the score: the last occurrence wins and
                    // partial parses are kept.
                    _valQualityMetrics = tmpVal;

                    return ret;
                }
            default:
            // Unknown IDs are passed to the parent class, which handles the base-message fields.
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

        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasQualityScore()) {
            // The nested structure is serialized into a buffer first so the field header can
            // record its length.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityScore.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_SCORE);
        }

        if (hasQualityMetrics()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityMetrics.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_QUALITY_METRICS);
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
        // The type must match DEF_TYPE before any of the base message's fields are parsed.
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
    public NetworkTestResult generate(Message baseMsg) throws CodecException
    {
        NetworkTestResult msg = new NetworkTestResult();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

}
