package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serializable message holding a mobile network ID: required MCC and MNC, plus an optional
 * pcsDigit flag packed into the bit storage field. Field IDs 1 to 3 are the wire tags, so changing
 * them breaks compatibility with already encoded data.
 */
public class NetworkId extends Serializable
{
    /**
     * Mobile Country Code
     */
    public static final int FIELD_ID_MCC = 1;

    /**
     * Mobile Network Code
     */
    public static final int FIELD_ID_MNC = 2;

    /**
     * Bits describing additional parameters of the ID:
     *
     *   Bit 0 - Whether $pcsDigit field is set (1) or unset (0);
     *   Bit 1 - The meaning of $pcsDigit field: false (0) or true (1)
     */
    public static final int FIELD_ID_BIT_STORAGE = 3;


    /**
     * Mobile Country Code
     */
    private Short _valMcc = null;

    /**
     * Mobile Network Code
     */
    private Short _valMnc = null;

    /**
     * Bits describing additional parameters of the ID:
     *
     *   Bit 0 - Whether $pcsDigit field is set (1) or unset (0);
     *   Bit 1 - The meaning of $pcsDigit field: false (0) or true (1)
     */
    private Integer _valBitStorage = null;


    /**
     * @brief Checks whether $mcc field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getMcc()
     *
     * @return True, if the $_valMcc field is set (not null); False otherwise
     *
     * @see _valMcc
     */
    public boolean hasMcc()
    {
        return (_valMcc != null);
    }

    /**
     * @brief Returns the value of the $_valMcc field
     *
     * Note: It is recommended that $hasMcc() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valMcc. Can be null if the field is not set
     *
     * @see _valMcc, hasMcc()
     */
    public Short getMcc()
    {
        return _valMcc;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasMcc()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getMcc(), unsetMcc(), hasMcc()
     */
    public void setMcc(final Short newValue)
    {
        _valMcc = newValue;
    }

    /**
     * @brief "Unsets" the field (sets its value to null)
     *
     * Description: This is equivalent to assigning a *null* value to the field (it is recommended to use this function,
     *              rather than setting the value to *null* explicitly)
     *
     * @post If the field was set, $hasMcc() will return false after calling this function
     *
     * @see setMcc(), getMcc(), hasMcc()
     */
    public void unsetMcc()
    {
        _valMcc = null;
    }

    /**
     * @brief Checks whether $mnc field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getMnc()
     *
     * @return True, if the $_valMnc field is set (not null); False otherwise
     *
     * @see _valMnc
     */
    public boolean hasMnc()
    {
        return (_valMnc != null);
    }

    /**
     * @brief Returns the value of the $_valMnc field
     *
     * Note: It is recommended that $hasMnc() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valMnc. Can be null if the field is not set
     *
     * @see _valMnc, hasMnc()
     */
    public Short getMnc()
    {
        return _valMnc;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasMnc()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getMnc(), unsetMnc(), hasMnc()
     */
    public void setMnc(final Short newValue)
    {
        _valMnc = newValue;
    }

    /**
     * @brief "Unsets" the field (sets its value to null)
     *
     * Description: This is equivalent to assigning a *null* value to the field (it is recommended to use this function,
     *              rather than setting the value to *null* explicitly)
     *
     * @post If the field was set, $hasMnc() will return false after calling this function
     *
     * @see setMnc(), getMnc(), hasMnc()
     */
    public void unsetMnc()
    {
        _valMnc = null;
    }

    /**
     * @brief Checks whether $bitStorage field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getBitStorage()
     *
     * @return True, if the $_valBitStorage field is set (not null); False otherwise
     *
     * @see _valBitStorage
     */
    public boolean hasBitStorage()
    {
        return (_valBitStorage != null);
    }

    /**
     * @brief Returns the value of the $_valBitStorage field
     *
     * Note: It is recommended that $hasBitStorage() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valBitStorage. Can be null if the field is not set
     *
     * @see _valBitStorage, hasBitStorage()
     */
    public Integer getBitStorage()
    {
        return _valBitStorage;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasBitStorage()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getBitStorage(), hasBitStorage()
     */
    private void setBitStorage(final Integer newValue)
    {
        _valBitStorage = newValue;
    }


    // pcsDigit is kept in $_valBitStorage: bit 0 marks it as set, bit 1 holds its value
    public boolean hasPcsDigit()
    {
        // Only bit 0 is tested here, so a bit storage value with bit 1 set but bit 0 clear reads
        // as "pcsDigit unset".
        return (hasBitStorage() && (((getBitStorage() >> 0) & 1) == 1));
    }

    /**
     * Returns false both when pcsDigit is false and when it is unset, so callers must use
     * hasPcsDigit() to tell the two apart.
     */
    public Boolean getPcsDigit()
    {
      return hasPcsDigit()? (((getBitStorage() >> 1) & 1) == 1): false;
    }

    public void setPcsDigit(final Boolean newValue)
    {
      // Starting from the current bits keeps any other bits of the storage intact; when nothing is
      // stored yet the start value is 0.
      int curVal = hasBitStorage()? getBitStorage(): 0;

      // Unboxing a null newValue throws NullPointerException here; use unsetPcsDigit() to clear
      // the flag instead.
      if(!newValue)
      {
        // Clears bit 1 (false) and sets bit 0 (set). For example, a current value of 3 becomes (3
        // & ~2) | 1 = 1.
        setBitStorage((curVal & ~2) | (1 << 0));
      }
      else
      {
        // Sets both bit 0 and bit 1. For example, a current value of 0 becomes 0 | 1 | 2 = 3.
        setBitStorage((curVal | (1 << 0)) | (1 << 1));
      }
    }

    public void unsetPcsDigit()
    {
      // With no storage present, nothing is created, so hasBitStorage() stays false.
      if (hasBitStorage())
      {
        // Clears only bits 0 and 1; the storage itself remains set, so it is still serialized,
        // possibly as the value 0.
        setBitStorage(getBitStorage() & ~((1 << 0) | (1 << 1)));
      }
    }

    /**
     * @brief Clears the object
     *
     * Description: This method resets object to its "void" state. All serializeable fields are "unset", so their value
     *              is "void" (null). Only non-serializable fields are left untouched
     *
     * @see hasMcc() , getMcc(), setMcc()
     * @see hasMnc() , getMnc(), setMnc()
     */
    public void clear()
    {
        _valMcc = null;
        _valMnc = null;
        _valBitStorage = null;
    }

    /**
     * @brief Checks whether all required, non-void fields are set as they should
     *
     * Description: This function checks whether all the required fields are set (that is - are not null), and whether
     *              their value are valid. For example - some integers may be only allowed to have a value between
     *              0 and 10, etc.
     *
     * @throws CodecException Thrown if the object is not valid, or one of its fields does not contain
     *                        a valid value.
     */
    public void validate()
        throws CodecException
    {
        // MCC and MNC are the only required fields; the bit storage may be absent.
        if (!hasMcc())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasMnc())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }


    public void setupDefines()
    {
    }

    /**
     * @brief Deserializes a single field, without validation (used for low level access)
     *
     * Note: This is more or less an "inner" function - it assumes that the parameters were verified
     *       before calling it (only basic checks are performed by the method itself).
     *
     * @param[in] hdr The header of the field to deserialize
     * @param[in] readBuffer The buffer used for reading the serialized data (dataSize = size of the serialized data)
     *
     * @return True, if the field was deserialized correctly; False if $hdr contains a field ID that we do not support
     *
     * @throws CodecException Thrown if the parameters or the data in $readBuffer were invalid
     */
    protected boolean deserializeField(final Codec.FieldHeader hdr, final ReadBuffer readBuffer)
        throws CodecException
    {
        // Assertions run only when enabled, so the explicit check below repeats them for
        // production builds.
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // Sanity checks on input data
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            ((readBuffer.getOffset() < 0) || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        )
        {
          throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A repeated field ID overwrites the earlier value, so the last occurrence wins.
        switch(hdr.fieldId)
        {
            case FIELD_ID_MCC:
                _valMcc = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_MNC:
                _valMnc = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(hdr, readBuffer);
                return true;

            // An unknown ID is reported as false rather than thrown, which leaves the decision to
            // skip or reject it to the caller.
            default:
                return false;
        }
    }


    /**
     * @brief Serializes all fields to the stream
     *
     * Note: This method does not handle headers. Derivative classes can override this method and call its parent version.
     *
     * Note: This method does not perform any verification. Some verification needs to be performed by the caller
     * function instead
     *
     * Note: The current implementation is NOT atomic. It is possible that the write will fail in the middle of
     * serialization
     *
     * @param[out] writeTo The stream to which the serialized data will be written
     *
     * @throws IOException Upon I/O errors with the $writeTo stream
     * @throws CodecException Thrown for any codec error during serialization
     */
    protected void serializeAllFields(final OutputStream writeTo)
        throws IOException, CodecException
    {
        // Only set fields are written; the order is MCC, MNC, then bit storage. Nothing is
        // validated here.
        if (hasMcc())
        {
          Codec.appendField(writeTo, _valMcc, FIELD_ID_MCC);
        }

        if (hasMnc())
        {
          Codec.appendField(writeTo, _valMnc, FIELD_ID_MNC);
        }

        if (hasBitStorage())
        {
          Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);
        }
    }
}
