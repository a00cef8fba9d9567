package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Contains Quality Score metrics for multiple use cases and a Quality Network Score as well.
 */
public class QualityScore extends Serializable {
    /**
     * Denotes QNS<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_QNS = 1;

    /**
     * Denotes MosWeb<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MOS_WEB = 2;

    /**
     * Denotes MosVoIP<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MOS_VOIP = 3;

    /**
     * Denotes MosVideo<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MOS_VIDEO = 4;

    /**
     * Denotes the overall Quality Network Score (at most 100)
     */
    private Byte _valQns = null;

    /**
     * Denotes the web use case MOS score
     */
    private Float _valMosWeb = null;

    /**
     * Denotes the VoIP use case MOS score
     */
    private Float _valMosVoip = null;

    /**
     * Denotes the Video use case MOS score
     */
    private Float _valMosVideo = null;


    /**
     * Checks if this 'QualityScore' object instance has the 'Qns' field set.
     *
     * @return true if the 'Qns' field is set, false otherwise
     */
    public boolean hasQns() {
        return (_valQns != null);
    }

    /**
     * Returns the 'Qns' field value.
     *
     * @return Current value of the 'Qns' field.
     */
    public Byte getQns() {
        return _valQns;
    }

    /**
     * Sets the 'Qns' field value.
     *
     * @param newValue New value to set.
     */
    public void setQns(Byte newValue) {
        _valQns = newValue;
    }

    /**
     * Clears the 'Qns' field value.
     */
    public void unsetQns() {
        _valQns = null;
    }

    /**
     * Checks if this 'QualityScore' object instance has the 'MosWeb' field set.
     *
     * @return true if the 'MosWeb' field is set, false otherwise
     */
    public boolean hasMosWeb() {
        return (_valMosWeb != null);
    }

    /**
     * Returns the 'MosWeb' field value.
     *
     * @return Current value of the 'MosWeb' field.
     */
    public Float getMosWeb() {
        return _valMosWeb;
    }

    /**
     * Sets the 'MosWeb' field value.
     *
     * @param newValue New value to set.
     */
    public void setMosWeb(Float newValue) {
        _valMosWeb = newValue;
    }

    /**
     * Clears the 'MosWeb' field value.
     */
    public void unsetMosWeb() {
        _valMosWeb = null;
    }

    /**
     * Checks if this 'QualityScore' object instance has the 'MosVoip' field set.
     *
     * @return true if the 'MosVoip' field is set, false otherwise
     */
    public boolean hasMosVoip() {
        return (_valMosVoip != null);
    }

    /**
     * Returns the 'MosVoip' field value.
     *
     * @return Current value of the 'MosVoip' field.
     */
    public Float getMosVoip() {
        return _valMosVoip;
    }

    /**
     * Sets the 'MosVoip' field value.
     *
     * @param newValue New value to set.
     */
    public void setMosVoip(Float newValue) {
        _valMosVoip = newValue;
    }

    /**
     * Clears the 'MosVoip' field value.
     */
    public void unsetMosVoip() {
        _valMosVoip = null;
    }

    /**
     * Checks if this 'QualityScore' object instance has the 'MosVideo' field set.
     *
     * @return true if the 'MosVideo' field is set, false otherwise
     */
    public boolean hasMosVideo() {
        return (_valMosVideo != null);
    }

    /**
     * Returns the 'MosVideo' field value.
     *
     * @return Current value of the 'MosVideo' field.
     */
    public Float getMosVideo() {
        return _valMosVideo;
    }

    /**
     * Sets the 'MosVideo' field value.
     *
     * @param newValue New value to set.
     */
    public void setMosVideo(Float newValue) {
        _valMosVideo = newValue;
    }

    /**
     * Clears the 'MosVideo' field value.
     */
    public void unsetMosVideo() {
        _valMosVideo = null;
    }


    @Override
    public void clear() {

        _valQns = null;
        _valMosWeb = null;
        _valMosVoip = null;
        _valMosVideo = null;
    }

    /**
     * Only Qns has a bound. The MOS floats are not range-checked, so NaN or negative values pass.
     */
    @Override
    public void validate() throws CodecException {
        if(hasQns()) {
            // Qns is a signed Byte, so values up to 127 are possible and only 101..127 are
            // rejected. Negative values, such as a byte that reads back as -56, pass this check.
            if( _valQns > 100 ) {
                throw new CodecException(ErrorCode.FieldValueOutOfRange);
            }
        }
    }

    @Override
    public void setupDefines() {
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert((readBuffer != null) && (readBuffer.getOffset() >= 0));

        // The buffer passed in must span exactly this field's bytes. For example, a float field
        // with fieldSize 4 at offset 0 needs a buffer size of 4.
        if( readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( hdr.fieldId ) {
            case FIELD_ID_QNS: {
                // Read without a range check; the at-most-100 limit is enforced only when
                // validate() is called.
                _valQns = Codec.readByte(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_MOS_WEB: {
                _valMosWeb = Codec.readFloat(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_MOS_VOIP: {
                _valMosVoip = Codec.readFloat(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_MOS_VIDEO: {
                _valMosVideo = Codec.readFloat(hdr,readBuffer);
                return true;
            }
            // Returning false hands unrecognised field ids back to the base class rather than
            // rejecting them here.
            default: {
                return false;
            }
        }
    }

    /**
     * Writes only the fields that are set, in field-id order. Qns is written as is, so an
     * unvalidated value above 100 reaches the output.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if(hasQns()) {
            Codec.appendField(writeTo,_valQns,FIELD_ID_QNS);
        }
        if(hasMosWeb()) {
            Codec.appendField(writeTo,_valMosWeb,FIELD_ID_MOS_WEB);
        }
        if(hasMosVoip()) {
            Codec.appendField(writeTo,_valMosVoip,FIELD_ID_MOS_VOIP);
        }
        if(hasMosVideo()) {
            Codec.appendField(writeTo,_valMosVideo,FIELD_ID_MOS_VIDEO);
        }
    }

}
