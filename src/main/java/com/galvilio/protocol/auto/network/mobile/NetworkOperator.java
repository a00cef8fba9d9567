package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends NetworkId with a required operator name. Its field ID 10 must not collide with the
 * inherited IDs 1 to 3.
 */
public class NetworkOperator extends NetworkId
{
    /**
     * Mobile Network Operator name
     */
    public static final int FIELD_ID_NAME = 10;


    /**
     * Mobile Network Operator name
     */
    private String _valName = null;


    /**
     * @brief Checks whether $name field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getName()
     *
     * @return True, if the $_valName field is set (not null); False otherwise
     *
     * @see _valName
     */
    public boolean hasName()
    {
        return (_valName != null);
    }

    /**
     * @brief Returns the value of the $_valName field
     *
     * Note: It is recommended that $hasName() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valName. Can be null if the field is not set
     *
     * @see _valName, hasName()
     */
    public String getName()
    {
        return _valName;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasName()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getName(), unsetName(), hasName()
     */
    public void setName(final String newValue)
    {
        _valName = newValue;
    }

    /**
     * @brief "Unsets" the field (sets its value to null)
     *
     * Description: This is equivalent to assigning a *null* value to the field (it is recommended to use this function,
     *              rather than setting the value to *null* explicitly)
     *
     * @post If the field was set, $hasName() will return false after calling this function
     *
     * @see setName(), getName(), hasName()
     */
    public void unsetName()
    {
        _valName = null;
    }

    /**
     * @brief Clears the object
     *
     * Description: This method resets object to its "void" state. All serializeable fields are "unset", so their value
     *              is "void" (null). Only non-serializable fields are left untouched
     *
     * @see hasName() , getName(), setName()
     */
    public void clear()
    {
        // The parent fields are cleared as well, so the whole object returns to its void state.
        super.clear();

        _valName = null;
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
        // Runs the parent checks first, so a missing MCC or MNC is reported before a missing name.
        super.validate();

        if (!hasName())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }


    /**
     * Has no defines of its own; it only delegates to the parent.
     */
    public void setupDefines()
    {
      super.setupDefines();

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
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // Sanity checks on input data
        if ((readBuffer == null) || (hdr.fieldSize < 0) ||
            ((readBuffer.getOffset() < 0) || (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize()))
        )
        {
          throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_NAME:
                _valName = Codec.readString(hdr, readBuffer);
                return true;

            // IDs not handled here fall through to NetworkId, which returns false for IDs it does
            // not know either.
            default:
                // Inherited
                return super.deserializeField(hdr, readBuffer);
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
        // Inherited
        super.serializeAllFields(writeTo);

        // Written after the inherited fields, so the name always comes last in the stream.
        if (hasName())
        {
          Codec.appendField(writeTo, _valName, FIELD_ID_NAME);
        }
    }
}
