package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * This holds an address and a prefix length, both required by validate().
 */
public class Route extends Serializable
{
    // Required Field (unique)
    // IP Address of the route
    public static final int FIELD_ID_ADDRESS = 0x00000001;
    // Required Field (unique)
    public static final int FIELD_ID_PREFIX_LENGTH = 0x00000002;
    // Private storage (with accessors) for field address
    private InetAddress _valAddress = null;

    /**
     * @brief Gets the hasAddress field value.
     *
     * Required Field (unique)
     * IP Address of the route
     *
     * @return true if address field is set.
     */
    public boolean hasAddress()
    {
        return (_valAddress != null);
    }

    /**
     * @brief Gets the address field value.
     *
     * Required Field (unique)
     * IP Address of the route
     *
     * @return the 'address' field value, or null if not set.
     */
    public InetAddress getAddress()
    {
        return _valAddress;
    }

    /**
     * @brief Sets the address field value.
     *
     * Required Field (unique)
     * IP Address of the route
     *
     * @param newValue The new attribute value.
     */
    public void setAddress(InetAddress newValue)
    {
        _valAddress = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetAddress()
    {
        _valAddress = null;
    }

    // Private storage (with accessors) for field prefixLength
    private Byte _valPrefixLength = null;

    /**
     * @brief Gets the hasPrefixLength field value.
     *
     * Required Field (unique)
     *
     * @return true if prefixLength field is set.
     */
    public boolean hasPrefixLength()
    {
        return (_valPrefixLength != null);
    }

    /**
     * @brief Gets the prefixLength field value.
     *
     * Required Field (unique)
     *
     * @return the 'prefixLength' field value, or null if not set.
     */
    public Byte getPrefixLength()
    {
        return _valPrefixLength;
    }

    /**
     * @brief Sets the prefixLength field value.
     *
     * Required Field (unique)
     *
     * @param newValue The new attribute value.
     */
    public void setPrefixLength(Byte newValue)
    {
        _valPrefixLength = newValue;
    }

    /**
     * @brief Clears the value of a field that has no default value.
     * If the field has a default value, it is unchanged.
     */
    public void unsetPrefixLength()
    {
        _valPrefixLength = null;
    }

    /**
     * This method clears the value of all fields.
     * If a field has a default value - it will be unset (not set to the default value).
     */
    public void clear()
    {
        _valAddress = null;
        _valPrefixLength = null;
    }

    /**
     * This method checks if the required field values are set, and performs validation
     * of the repeated fields.
     *
     * @note This is only the shallow validation.
     * If this object has other Serializable objects as fields, then they are not validated.
     *
     * @throws CodecException If the validation fails.
     * The CodecException error  code will indicate the cause of the problem.
     */
    public void validate()
        throws CodecException
    {
        // The address is checked before the prefix length, so a route missing both reports only
        // the first.
        if (hasAddress() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (hasPrefixLength() == false) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Sets the internal link between a 'define' and field that should use it,
     * in all fields that have a 'define' set.
     *
     * This method assumes that any external define link is already created and set.
     *
     * @note This may, or may not create internal objects (for 'define' values).
     */
    public void setupDefines()
    {

    }
    /**
     * Tries to deserialize a field from a buffer.
     *
     * This method must be able to handle offset being non-zero (but will read only from the
     * start of the buffer to the end, it may not read any data after the end of the buffer,
     * even if it is available in the backing array).
     *
     * @param hdr The header of the field data.
     * @param readBuffer The buffer to read the data from.
     * The size of the buffer should match the "field size" argument,
     * and the offset is the position (in the buffer) pointing after the end of the header.
     *
     * @return true if handled, false otherwise.
     * Actual deserialization error (if any) is indicated by exceptions being thrown.
     *
     * @throw CodeException If some protocol error happens.
    */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
        throws CodecException
    {
        // These are active only with assertions enabled. The check below applies in all runs.
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // Field data must occupy the buffer exactly from the offset to the end. For example, an
        // offset of 2 plus a fieldSize of 4 requires a size of 6.
        if ((readBuffer == null) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_ADDRESS:
                {
                    // The stored address is whatever Codec.readInetAddress returns. A repeated
                    // field overwrites the earlier value.
                    _valAddress = Codec.readInetAddress(hdr, readBuffer);
                    return true; // field handled
                }
            case FIELD_ID_PREFIX_LENGTH:
                {
                    // The prefix length is stored as a signed Byte without a range check against
                    // the address family.
                    _valPrefixLength = Codec.readByte(hdr, readBuffer);
                    return true; // field handled
                }
        }

        // Unrecognized field IDs are reported as unhandled, not as errors.
        return false;
    }

    /**
     * This method must serialize all fields that have a value set.
     *
     * Usually this method just adds all "hasField()" blocks,
     * which are generated for each field in every class.
     *
     * But if there are any custom types that do not follow the typical
     * PBEE method of setting values, then this method must be rewritten.
     *
     * @param writeTo Where the data is written.
     *
     * @throw IOException may be thrown by the OutputStream
     * @throw CodecException signals an error
     */
    protected void serializeAllFields(OutputStream writeTo)
        throws IOException, CodecException
    {
        // Unset fields are skipped, so an object that fails validate() still serializes whatever
        // is set.
        if (hasAddress()) {
            Codec.appendField(writeTo, _valAddress, FIELD_ID_ADDRESS);
        }

        if (hasPrefixLength()) {
            Codec.appendField(writeTo, _valPrefixLength, FIELD_ID_PREFIX_LENGTH);
        }
    }
}
