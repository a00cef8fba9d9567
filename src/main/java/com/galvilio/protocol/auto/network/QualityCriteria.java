package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Defines criteria considered during quality metrics. Criteria is specified in terms of quality metrics
 * (QualityMetrics) and quality score (QualityScore), combined according to the MatchType.
 */
public class QualityCriteria extends Serializable {
    /**
     * Denotes MatchType<br>
     * Required Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MATCH_TYPE = 1;

    /**
     * Denotes QualityScore<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_QUALITY_SCORE = 2;

    /**
     * Denotes QualityMetrics<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_QUALITY_METRICS = 3;

    /**
     * Valid values for the MatchType field
     */
    public enum MatchType {
        /**
         * Invalid is the default value for the enum, and is used for situations
         * where the proper value wasn't set, or couldn't be read.
         */
        Invalid(-1),
        /**
         * All given conditions must match
         */
        MatchAll(0),
        /**
         * Any of the given conditions must match
         */
        MatchAny(1);

        /**
         * Raw wire value written by serializeEnum; createFromRaw maps it back, so each constant's
         * number must stay unique and match the cases there.
         */
        private final Integer value;

        public static MatchType getDefault() {
            return Invalid;
        }

        /**
         * Returns null for an integer outside -1..1; deserializeField turns that into InvalidData.
         */
        public static MatchType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        /**
         * Unknown raw values give null instead of Invalid, so callers can tell a bad wire value
         * from an explicit -1. A null rawValue throws NullPointerException when the switch unboxes
         * it.
         */
        public static MatchType createFromRaw(Integer rawValue) {
            switch (rawValue) {
                case -1:
                    return Invalid;

                case 0:
                    return MatchAll;

                case 1:
                    return MatchAny;

                default:
                    return null;
            }
        }

        /**
         * Invalid is written as -1 like any other constant; nothing here stops it from being sent.
         */
        public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
            Codec.appendField(writeTo, value, fieldId);
        }

        @Override
        public String toString() {
            switch (this) {
                case Invalid:
                    return "Invalid";

                case MatchAll:
                    return "MatchAll";

                case MatchAny:
                    return "MatchAny";

                // Unreachable while the three constants are all covered; it only matters if a
                // constant is added without a case here.
                default:
                    return "Unknown";
            }
        }

        MatchType(int value) {
            this.value = value;
        }
    }

    /**
     * Denotes the condition to be matched in terms of given quality Score or Metrics
     */
    private MatchType _valMatchType = null;

    /**
     * Denotes the QualityScore to be considered in the criteria
     */
    private QualityScore _valQualityScore = null;

    /**
     * Denotes the QualityMetrics to be considered in the criteria
     */
    private QualityMetrics _valQualityMetrics = null;

    /**
     * Checks if this 'QualityCriteria' object instance has the 'MatchType' field set.
     *
     * @return true if the 'MatchType' field is set, false otherwise
     */
    public boolean hasMatchType() {
        return (_valMatchType != null);
    }

    /**
     * Returns the 'MatchType' field value.
     *
     * @return Current value of the 'MatchType' field.
     */
    public MatchType getMatchType() {
        return _valMatchType;
    }

    /**
     * Sets the 'MatchType' field value.
     *
     * @param newValue New value to set.
     */
    public void setMatchType(MatchType newValue) {
        _valMatchType = newValue;
    }

    /**
     * Clears the 'MatchType' field value.
     */
    public void unsetMatchType() {
        _valMatchType = null;
    }

    /**
     * Checks if this 'QualityCriteria' object instance has the 'QualityScore' field set.
     *
     * @return true if the 'QualityScore' field is set, false otherwise
     */
    public boolean hasQualityScore() {
        return (_valQualityScore != null);
    }

    /**
     * Returns the 'QualityScore' field value.
     *
     * @return Current value of the 'QualityScore' field.
     */
    public QualityScore getQualityScore() {
        return _valQualityScore;
    }

    /**
     * Sets the 'QualityScore' field value.
     *
     * @param newValue New value to set.
     */
    public void setQualityScore(QualityScore newValue) {
        _valQualityScore = newValue;
    }

    /**
     * Clears the 'QualityScore' field value.
     */
    public void unsetQualityScore() {
        _valQualityScore = null;
    }

    /**
     * Checks if this 'QualityCriteria' object instance has the 'QualityMetrics' field set.
     *
     * @return true if the 'QualityMetrics' field is set, false otherwise
     */
    public boolean hasQualityMetrics() {
        return (_valQualityMetrics != null);
    }

    /**
     * Returns the 'QualityMetrics' field value.
     *
     * @return Current value of the 'QualityMetrics' field.
     */
    public QualityMetrics getQualityMetrics() {
        return _valQualityMetrics;
    }

    /**
     * Sets the 'QualityMetrics' field value.
     *
     * @param newValue New value to set.
     */
    public void setQualityMetrics(QualityMetrics newValue) {
        _valQualityMetrics = newValue;
    }

    /**
     * Clears the 'QualityMetrics' field value.
     */
    public void unsetQualityMetrics() {
        _valQualityMetrics = null;
    }

    @Override
    public void clear() {

        _valMatchType = null;
        _valQualityScore = null;
        _valQualityMetrics = null;
    }

    @Override
    public void validate() throws CodecException {
        // MatchType is the only required field, so a criteria with neither score nor metrics still
        // passes as long as MatchType is set.
        if( !hasMatchType() ) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        // Nested objects are validated only when present, so a bad Qns inside the score (above
        // 100) fails validation of the whole criteria.
        if(hasQualityScore()) {
            _valQualityScore.validate();
        }
        if(hasQualityMetrics()) {
            _valQualityMetrics.validate();
        }
    }

    @Override
    public void setupDefines() {
        // Only the nested objects are passed on; this class has no defines of its own.
        if(_valQualityScore != null) {
            _valQualityScore.setupDefines();
        }
        if(_valQualityMetrics != null) {
            _valQualityMetrics.setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert((readBuffer != null) && (readBuffer.getOffset() >= 0));

        // The buffer passed in must end exactly at this field's end, so offset plus fieldSize must
        // equal the buffer size. For example, offset 10 with fieldSize 4 needs a size of 14;
        // anything else is rejected before any byte is read.
        if( readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( hdr.fieldId ) {
            case FIELD_ID_MATCH_TYPE: {
                _valMatchType = MatchType.deserializeEnum(hdr,readBuffer);
                // An out-of-range enum value is rejected here rather than stored, so
                // hasMatchType() never reports true for an unknown raw value.
                if(_valMatchType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            }
            case FIELD_ID_QUALITY_SCORE: {
                // Nested structures are listed as fixed-length fields; a header flagged
                // variable-length is a protocol mismatch.
                if(hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                QualityScore tmpVal = new QualityScore();

                // The new object is stored even when deserializeData returns false, and that
                // result is passed back to the caller unchanged.
                boolean ret = tmpVal.deserializeData(readBuffer);

                _valQualityScore = tmpVal;
                return ret;
            }
            case FIELD_ID_QUALITY_METRICS: {
                if(hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                QualityMetrics tmpVal = new QualityMetrics();

                boolean ret = tmpVal.deserializeData(readBuffer);

                _valQualityMetrics = tmpVal;
                return ret;
            }
            // Returning false for an unknown id lets the base class decide how to handle the field
            // instead of this class failing outright.
            default: {
                return false;
            }
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Fields are written in field-id order. Unset optional fields are left out entirely, and
        // MatchType is skipped too when unset, because nothing here calls validate first.
        if(hasMatchType()) {
            _valMatchType.serializeEnum(writeTo,FIELD_ID_MATCH_TYPE);
        }
        if(hasQualityScore()) {
            // The nested object is serialized into a temporary buffer first so appendField can
            // write it as a single field with its full length known.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityScore.serializeData(tmpBuf);
            Codec.appendField(writeTo,tmpBuf,FIELD_ID_QUALITY_SCORE);
        }
        if(hasQualityMetrics()) {
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valQualityMetrics.serializeData(tmpBuf);
            Codec.appendField(writeTo,tmpBuf,FIELD_ID_QUALITY_METRICS);
        }
    }

}
