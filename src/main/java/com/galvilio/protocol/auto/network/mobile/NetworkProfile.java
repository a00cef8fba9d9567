package com.galvilio.protocol.auto.network.mobile;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable mobile network profile with a required profile name, APN, at least one NetworkId
 * and at least one NetworkType mode. The list fields are encoded as one repeated field per
 * element.
 */
public class NetworkProfile extends Serializable
{
    /**
     * Mobile Network profile name
     */
    public static final int FIELD_ID_PROFILE = 1;

    /**
     * Mobile Network Access Point name
     */
    public static final int FIELD_ID_APN = 2;

    /**
     * List of the IDs of the mobile network
     */
    public static final int FIELD_ID_ID = 3;

    /**
     * List of the network modes of this profile
     */
    public static final int FIELD_ID_MODES = 4;


    /**
     * Mobile Network profile name
     */
    private String _valProfile = null;

    /**
     * Mobile Network Access Point name
     */
    private String _valApn = null;

    /**
     * List of the IDs of the mobile network
     */
    private List<NetworkId> _valId = null;

    /**
     * List of the network modes of this profile
     */
    private List<NetworkType> _valModes = null;


    /**
     * @brief Checks whether $profile field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getProfile()
     *
     * @return True, if the $_valProfile field is set (not null); False otherwise
     *
     * @see _valProfile
     */
    public boolean hasProfile()
    {
        return (_valProfile != null);
    }

    /**
     * @brief Returns the value of the $_valProfile field
     *
     * Note: It is recommended that $hasProfile() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valProfile. Can be null if the field is not set
     *
     * @see _valProfile, hasProfile()
     */
    public String getProfile()
    {
        return _valProfile;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasProfile()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getProfile(), unsetProfile(), hasProfile()
     */
    public void setProfile(final String newValue)
    {
        _valProfile = newValue;
    }

    /**
     * @brief "Unsets" the field (sets its value to null)
     *
     * Description: This is equivalent to assigning a *null* value to the field (it is recommended to use this function,
     *              rather than setting the value to *null* explicitly)
     *
     * @post If the field was set, $hasProfile() will return false after calling this function
     *
     * @see setProfile(), getProfile(), hasProfile()
     */
    public void unsetProfile()
    {
        _valProfile = null;
    }

    /**
     * @brief Checks whether $apn field has been set
     *
     * Description: A field is considered "set" if its value has been assigned to it. The value is not necessarily valid
     * even if it has been set (see: validate() ). If a field has been set, then its value can be retrieved by calling $getApn()
     *
     * @return True, if the $_valApn field is set (not null); False otherwise
     *
     * @see _valApn
     */
    public boolean hasApn()
    {
        return (_valApn != null);
    }

    /**
     * @brief Returns the value of the $_valApn field
     *
     * Note: It is recommended that $hasApn() is called before calling this function, to check whether the field
     *       has been set first.
     *
     * @return The value of $_valApn. Can be null if the field is not set
     *
     * @see _valApn, hasApn()
     */
    public String getApn()
    {
        return _valApn;
    }


    /**
     * @brief Sets the field to a given value
     *
     * Description: This allows assigning a new value to the field. The value will be "set" after calling this function,
     *              even if it would've been invalid. It can later be checked whether the field is set or not, by
     *              calling $hasApn()
     *
     * @param[in] newValue The new value of the field. Can be null
     *
     * @see getApn(), unsetApn(), hasApn()
     */
    public void setApn(final String newValue)
    {
        _valApn = newValue;
    }

    /**
     * @brief "Unsets" the field (sets its value to null)
     *
     * Description: This is equivalent to assigning a *null* value to the field (it is recommended to use this function,
     *              rather than setting the value to *null* explicitly)
     *
     * @post If the field was set, $hasApn() will return false after calling this function
     *
     * @see setApn(), getApn(), hasApn()
     */
    public void unsetApn()
    {
        _valApn = null;
    }

    /**
     * @brief Checks whether $id list was not empty
     *
     * Description: A list is considered "set" if it exists (that is - its value is not "void"), and if it has at least one item.
     *
     * @return True, if the $_valId list is not empty
     *
     * @see _valId
     */
    public boolean hasId()
    {
        // An existing but empty list counts as "not set", the same as a null list.
        return (countId() > 0);
    }

    /**
     * @brief Returns a reference to the $_valId list
     *
     * Note: It is recommended that $hasId() is called before calling this function, to check if
     *       the list contains any values first.
     *
     * @return List reference
     *
     * @see _valId, hasId()
     */
    public List<NetworkId> getId()
    {
        // Lazily creates the list so callers can add to it directly. Because of this, calling the
        // getter changes the object's state from null to an empty list.
        if (_valId == null)
        {
            _valId = new ArrayList<NetworkId>();
        }

        // The internal list itself is returned, not a copy, so changes made through it change this
        // object.
        return _valId;
    }

    /**
     * @brief Returns the number of items in the $_valId list
     *
     * @return The number of items in the $_valId list
     *
     * @see _valId
     */
    public int countId()
    {
        if (_valId != null)
        {
          return _valId.size();
        }

        return 0;
    }


    /**
     * @brief Sets the list to a given value
     *
     * Description: This allows assigning a new value to the list
     *
     * @param[in] newValue The new list to set. Can be null
     *
     * @see getId(), unsetId(), hasId(), countId()
     */
    public void setId(final List<NetworkId> newValue)
    {
        // Stores the caller's list reference as is; later changes to that list show up in this
        // object.
        _valId = newValue;
    }

    /**
     * @brief Removes all elements from $id list
     *
     * @post $countId() will return 0 (and $hasId() will return 'false')
     *
     * @see getId(), setId()
     */
    public void unsetId()
    {
        // Empties the list rather than nulling it, so a list passed in through setId() is emptied
        // for its owner too.
        if (_valId != null)
        {
            _valId.clear();
        }
    }

    /**
     * @brief Checks whether $modes list was not empty
     *
     * Description: A list is considered "set" if it exists (that is - its value is not "void"), and if it has at least one item.
     *
     * @return True, if the $_valModes list is not empty
     *
     * @see _valModes
     */
    public boolean hasModes()
    {
        return (countModes() > 0);
    }

    /**
     * @brief Returns a reference to the $_valModes list
     *
     * Note: It is recommended that $hasModes() is called before calling this function, to check if
     *       the list contains any values first.
     *
     * @return List reference
     *
     * @see _valModes, hasModes()
     */
    public List<NetworkType> getModes()
    {
        if (_valModes == null)
        {
            _valModes = new ArrayList<NetworkType>();
        }

        return _valModes;
    }

    /**
     * @brief Returns the number of items in the $_valModes list
     *
     * @return The number of items in the $_valModes list
     *
     * @see _valModes
     */
    public int countModes()
    {
        if (_valModes != null)
        {
          return _valModes.size();
        }

        return 0;
    }


    /**
     * @brief Sets the list to a given value
     *
     * Description: This allows assigning a new value to the list
     *
     * @param[in] newValue The new list to set. Can be null
     *
     * @see getModes(), unsetModes(), hasModes(), countModes()
     */
    public void setModes(final List<NetworkType> newValue)
    {
        _valModes = newValue;
    }

    /**
     * @brief Removes all elements from $modes list
     *
     * @post $countModes() will return 0 (and $hasModes() will return 'false')
     *
     * @see getModes(), setModes()
     */
    public void unsetModes()
    {
        if (_valModes != null)
        {
            _valModes.clear();
        }
    }

    /**
     * @brief Clears the object
     *
     * Description: This method resets object to its "void" state. All serializeable fields are "unset", so their value
     *              is "void" (null). Only non-serializable fields are left untouched
     *
     * @see hasProfile() , getProfile(), setProfile()
     * @see hasApn() , getApn(), setApn()
     * @see countId(), getId(), setId()
     * @see countModes(), getModes(), setModes()
     */
    public void clear()
    {
        _valProfile = null;
        _valApn = null;

        // The lists are emptied in place instead of set to null, which also empties any list the
        // caller shared through setId() or getId().
        if (_valId != null)
        {
            _valId.clear();
        }

        if (_valModes != null)
        {
            _valModes.clear();
        }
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
        if (!hasProfile())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
        if (!hasApn())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Reports an empty list as ListSizeOutOfRange rather than RequiredFieldNotSet.
        if (countId() < 1)
        {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }

        int lSize = countId();

        for (int i=0; i<lSize; i++)
        {
            // Each element is validated in turn. A null element added through getId() throws
            // NullPointerException here, not CodecException.
            NetworkId varRef = _valId.get(i);

            varRef.validate();
        }

        // Modes are checked only for count, because each entry is already a valid enum constant.
        if (countModes() < 1)
        {
            throw new CodecException(ErrorCode.ListSizeOutOfRange);
        }
    }


    public void setupDefines()
    {
        int lSize = countId();

        // Null elements are skipped so that one null does not stop the defines from being set on
        // the rest.
        for (int i=0; i<lSize; i++)
        {
            if (_valId.get(i) != null)
            {
                _valId.get(i).setupDefines();
            }
        }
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
            case FIELD_ID_PROFILE:
                _valProfile = Codec.readString(hdr, readBuffer);
                return true;

            case FIELD_ID_APN:
                _valApn = Codec.readString(hdr, readBuffer);
                return true;

            case FIELD_ID_ID:
                // A NetworkId arrives as a nested message; a variable-length header for this field
                // is treated as a protocol error.
                if (hdr.isVarLen())
                {
                    throw new CodecException(ErrorCode.ProtocolError);
                }

                NetworkId tmpVal = new NetworkId();
                // The element is appended even when deserializeData returns false, and that false
                // result is passed on to the caller.
                boolean ret = tmpVal.deserializeData(readBuffer);

                if (_valId == null)
                {
                    _valId = new ArrayList<NetworkId>();
                }

                // Each occurrence of the field appends one element, so list order follows the
                // order on the wire.
                _valId.add(_valId.size(), tmpVal);

                return ret;

            case FIELD_ID_MODES:
                NetworkType tmpVal1 = NetworkType.deserializeEnum(hdr, readBuffer);

                // An unknown raw mode value is rejected outright instead of being mapped to
                // Unknown.
                if (tmpVal1 == null)
                {
                    throw new CodecException(ErrorCode.InvalidData);
                }

                if (_valModes == null)
                {
                    _valModes = new ArrayList<NetworkType>();
                }

                _valModes.add(_valModes.size(), tmpVal1);

                return true;

            // Unknown IDs return false so the caller can decide whether to skip them.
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
        if (hasProfile())
        {
          Codec.appendField(writeTo, _valProfile, FIELD_ID_PROFILE);
        }

        if (hasApn())
        {
          Codec.appendField(writeTo, _valApn, FIELD_ID_APN);
        }

        int lSize = countId();

        for (int i=0; i<lSize; i++)
        {
            // Each element is serialized into its own buffer first, so it can be written as one
            // length-prefixed nested field. A null element throws NullPointerException here.
            NetworkId listElem = _valId.get(i);
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_ID);
        }

        lSize = countModes();

        // Each mode is written as a separate FIELD_ID_MODES field, matching the per-entry append
        // in deserializeField.
        for (int i=0; i<lSize; i++)
        {
            NetworkType listElem = _valModes.get(i);
            listElem.serializeEnum(writeTo, FIELD_ID_MODES);
        }
    }
}
