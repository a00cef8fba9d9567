package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.IfaceExtConfig;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Request for creating a host on the MA Server.
 */
public class CreateMasHost extends Request {
    /**
     * Field ID used for 'defaultScheduler' field
     */
    public static final int FIELD_ID_DEFAULT_SCHEDULER = 11;

    /**
     * Field ID used for 'schedGroupIndex' field
     */
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 12;

    /**
     * Field ID used for 'ifaceConfig' field
     */
    public static final int FIELD_ID_IFACE_CONFIG = 13;

    /**
     * Field ID used for 'requestedHostId' field
     */
    public static final int FIELD_ID_REQUESTED_HOST_ID = 14;

    /**
     * The type of the message parsed by this class
     */
    public static final Integer DEF_TYPE = 230;

    // 'defaultScheduler' is NOT an extended type
    private Scheduler _valDefaultScheduler = null;

    // 'schedGroupIndex' is NOT an extended type
    private Byte _valSchedGroupIndex = null;

    // 'ifaceConfig' is an extended type
    private List<IfaceExtConfig> _valIfaceConfig = null;

    // 'requestedHostId' is NOT an extended type
    private Short _valRequestedHostId = null;

    /**
     * Returns true if the 'defaultScheduler' field is set.
     * @return true if the field is set
     */
    public boolean hasDefaultScheduler() {
        return (_valDefaultScheduler != null);
    }

    /**
     * Returns the value of the 'defaultScheduler' field.
     * @return The value of the field. May return null if not set.
     */
    public Scheduler getDefaultScheduler() {
        return _valDefaultScheduler;
    }

    /**
     * Sets the value of the 'defaultScheduler' field.
     * @param newValue The new value of the field
     */
    public void setDefaultScheduler(Scheduler newValue) {
        _valDefaultScheduler = newValue;
    }

    /**
     * Un-sets the 'defaultScheduler' field.
     */
    public void unsetDefaultScheduler() {
        _valDefaultScheduler = null;
    }

    /**
     * Returns true if the 'schedGroupIndex' field is set.
     * @return true if the field is set
     */
    public boolean hasSchedGroupIndex() {
        return (_valSchedGroupIndex != null);
    }

    /**
     * Returns the value of the 'schedGroupIndex' field.
     * @return The value of the field, or 0 if not set.
     */
    public Byte getSchedGroupIndex() {
        // Returns 0 when unset, so callers cannot tell an unset index from a real 0 without
        // calling hasSchedGroupIndex.
        if (hasSchedGroupIndex() == false) {
            return (byte) (0);
        }

        return _valSchedGroupIndex;
    }

    /**
     * Sets the value of the 'schedGroupIndex' field.
     * @param newValue The new value of the field
     */
    public void setSchedGroupIndex(Byte newValue) {
        _valSchedGroupIndex = newValue;
    }

    /**
     * Un-sets the 'schedGroupIndex' field.
     */
    public void unsetSchedGroupIndex() {
        _valSchedGroupIndex = null;
    }

    /**
     * Returns true if at least one value of the 'ifaceConfig' field is set.
     * @return true if at least one value of the field is set
     */
    public boolean hasIfaceConfig() {
        // An empty ifaceConfig list reads as not set.
        return (countIfaceConfig() > 0);
    }

    /**
     * Returns the value of the 'ifaceConfig' field.
     * @return The value of the field. An empty list is created if not set.
     */
    public List<IfaceExtConfig> getIfaceConfig() {
        if (_valIfaceConfig == null) {
            _valIfaceConfig = new ArrayList<>();
        }

        return _valIfaceConfig;
    }

    /**
     * Counts the number of elements in the 'ifaceConfig' list.
     * @return Number of items in the list.
     */
    public int countIfaceConfig() {
        if (_valIfaceConfig != null) {
            return _valIfaceConfig.size();
        }

        return 0;
    }

    /**
     * Sets the value of the 'ifaceConfig' field.
     * @param newValue The new value of the field
     */
    public void setIfaceConfig(List<IfaceExtConfig> newValue) {
        // The caller's list is stored as is, not copied.
        _valIfaceConfig = newValue;
    }

    /**
     * Un-sets the 'ifaceConfig' field by clearing the list.
     */
    public void unsetIfaceConfig() {
        if (_valIfaceConfig != null) {
            _valIfaceConfig.clear();
        }
    }

    /**
     * Returns true if the 'requestedHostId' field is set.
     * @return true if the field is set
     */
    public boolean hasRequestedHostId() {
        return (_valRequestedHostId != null);
    }

    /**
     * Returns the value of the 'requestedHostId' field.
     * @return The value of the field. May return null if not set.
     */
    public Short getRequestedHostId() {
        return _valRequestedHostId;
    }

    /**
     * Sets the value of the 'requestedHostId' field.
     * @param newValue The new value of the field
     */
    public void setRequestedHostId(Short newValue) {
        _valRequestedHostId = newValue;
    }

    /**
     * Un-sets the 'requestedHostId' field.
     */
    public void unsetRequestedHostId() {
        _valRequestedHostId = null;
    }

    /**
     * Returns true if the 'enableIfaces' field is set.
     * @return true if the field is set
     */
    public boolean hasEnableIfaces() {
        // enableIfaces has no field of its own; it counts as set whenever the shared bit storage
        // is set, even if another bit set it.
        return hasBitStorage();
    }

    /**
     * Returns the value of the 'enableIfaces' field (bit 8 of the bit storage).
     * @return The value of the field, or false if not set.
     */
    public Boolean getEnableIfaces() {
        if (hasEnableIfaces() == false) {
            return false;
        }

        // Bit 8 is the flag; for example, storage 0x100 gives true and 0x0FF gives false.
        return ((getBitStorage() >> 8) & 0x01) == 1;
    }

    /**
     * Sets the value of the 'enableIfaces' field.
     * @param newValue The new value of the field
     */
    public void setEnableIfaces(Boolean newValue) {
        // Unset storage starts from 0 so that setting this flag leaves the other bits clear.
        int curVal = hasBitStorage() ? getBitStorage() : 0;

        // Only bit 8 changes and every other bit is kept; a null argument throws when it is
        // unboxed.
        if (newValue == false) {
            setBitStorage(curVal & ~(0x01 << 8));
        }
        else {
            setBitStorage(curVal | (0x01 << 8));
        }
    }

    /**
     * Clears up the data on all the fields.
     * This method overrides method from the base class.
     */
    @Override
    public void clear() {
        super.clear();

        _valDefaultScheduler = null;

        _valSchedGroupIndex = null;

        // ifaceConfig is emptied in place while the single-value fields go back to null.
        if (_valIfaceConfig != null) {
            _valIfaceConfig.clear();
        }

        _valRequestedHostId = null;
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

        // Each interface config is validated on its own; an empty list passes, and a null element
        // throws NullPointerException.
        int lSize = countIfaceConfig();

        for (int i = 0; i < lSize; i++) {
            IfaceExtConfig varRef = _valIfaceConfig.get(i);

            varRef.validate();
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

        // 'defaultScheduler' is not a custom (owned) type
        // 'schedGroupIndex' is not a custom (owned) type

        int lSize = countIfaceConfig();

        // Null elements are skipped here but would still fail in validate and serialize.
        for (int i = 0; i < lSize; i++) {
            if (_valIfaceConfig.get(i) == null) {
                continue;
            }

            _valIfaceConfig.get(i).setupDefines();
        }

        // 'requestedHostId' is not a custom (owned) type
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
            case FIELD_ID_DEFAULT_SCHEDULER: {
                // Not an Extended base type

                // Deserializing enumerator
                _valDefaultScheduler = Scheduler.deserializeEnum(hdr, readBuffer);

                // A null result means the value could not be mapped to a Scheduler, and the whole
                // message is rejected as invalid data.
                if (_valDefaultScheduler == null) {
                    // There was some error reading the value. Abort.
                    throw new CodecException(ErrorCode.InvalidData);
                }

                return true;
            }
            case FIELD_ID_SCHED_GROUP_INDEX: {
                // Not an Extended base type

                _valSchedGroupIndex = Codec.readByte(hdr, readBuffer);

                return true;
            }
            case FIELD_ID_IFACE_CONFIG: {
                // Extended base type
                if (hdr.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                IfaceExtConfig tmpVal = new IfaceExtConfig();

                boolean ret = tmpVal.deserializeData(readBuffer);

                // Each ifaceConfig field adds one entry, even when deserializeData returns false.
                if (_valIfaceConfig == null) {
                    _valIfaceConfig = new ArrayList<>();
                }

                _valIfaceConfig.add(_valIfaceConfig.size(), tmpVal);

                return ret;
            }
            case FIELD_ID_REQUESTED_HOST_ID: {
                // Not an Extended base type

                _valRequestedHostId = Codec.readShort(hdr, readBuffer);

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

        // Unset optional fields are left out of the output.
        if (hasDefaultScheduler()) {
            _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);
        }

        if (hasSchedGroupIndex()) {
            Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
        }

        int lSize = countIfaceConfig();

        for (int i = 0; i < lSize; i++) {
            IfaceExtConfig listElem = _valIfaceConfig.get(i);

            // Each config is encoded into a scratch buffer so appendField can write its length
            // before the bytes.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

            listElem.serializeData(tmpBuf);

            Codec.appendField(writeTo, tmpBuf, FIELD_ID_IFACE_CONFIG);
        }

        if (hasRequestedHostId()) {
            Codec.appendField(writeTo, _valRequestedHostId, FIELD_ID_REQUESTED_HOST_ID);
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

        // Only a base message of type 230 is accepted.
        if (baseMsg.hasType() == false || !DEF_TYPE.equals(baseMsg.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    @Override
    public CreateMasHost generate(Message baseMsg) throws CodecException {
        CreateMasHost msg = new CreateMasHost();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
