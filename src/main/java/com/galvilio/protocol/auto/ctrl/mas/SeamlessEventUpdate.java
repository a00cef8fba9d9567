package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SeamlessEventUpdate is an event that is sent from the MAS toward the clients,
 * when the MAS chooses to change the interface currently selected for sending data.
 */
public class SeamlessEventUpdate extends Update {
    public static final int FIELD_ID_HOST_ID = 10;
    /**
     * Host ID is declared as a signed 16-bit integer.
     * The 0xFFFF (-1 when represented as a signed 16-bit integer) value
     * represents the "no host" host ID.
     */
    private Short _valHostId = null;
    public static final int FIELD_ID_EVENT_TYPE = 11;
    /** Event Type indicates the type of the event that occurred. */
    private EventType _valEventType = null;
    public static final int FIELD_ID_SELECTED_IFACE = 12;
    /**
     * Selected Iface - when set - indicates which link was selected.
     * If this value is not set, it indicates that the data should be
     * sent out using multiple links.
     */
    private Byte _valSelectedIface = null;
    public static final int FIELD_ID_SCHEDULER = 13;
    /** Scheduler identifies the scheduler for which the command applies. */
    private Scheduler _valScheduler = null;

    /**
     * Check if the Host ID field has value set.
     *
     * @return True if the Host ID field has a value set. False otherwise.
     */
    public boolean hasHostId() {
        return (_valHostId != null);
    }

    /*
     * hostId is declared as a signed 16-bit integer.
     * The 0xFFFF (-1 when represented as a signed 16-bit integer) value
     * represents the "no host" hostId.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Set the value of the Host ID field.
     *
     * @param newValue New value to be set.
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Check if the Event Type field has value set.
     *
     * @return True if the Event Type field has a value set. False otherwise.
     */
    public boolean hasEventType() {
        return (_valEventType != null);
    }

    /* Event Type indicates the type of the event that occurred. */
    public EventType getEventType() {
        return _valEventType;
    }

    /**
     * Set the value of the Event Type field.
     *
     * @param newValue New value to be set.
     */
    public void setEventType(EventType newValue) {
        _valEventType = newValue;
    }

    public void unsetEventType() {
        _valEventType = null;
    }

    /**
     * Check if the Selected Iface field has value set.
     *
     * @return True if the Selected Iface field has a value set. False otherwise.
     */
    public boolean hasSelectedIface() {
        return (_valSelectedIface != null);
    }

    /*
     * Selected Iface - when set - indicates which link was selected.
     * If this value is not set, it indicates that the data should be
     * sent out using multiple links.
     */
    public Byte getSelectedIface() {
        return _valSelectedIface;
    }

    /**
     * Set the value of the Selected Iface field.
     *
     * @param newValue New value to be set.
     */
    public void setSelectedIface(Byte newValue) {
        _valSelectedIface = newValue;
    }

    public void unsetSelectedIface() {
        _valSelectedIface = null;
    }

    /**
     * Check if the Is Replicating bit field has value set.
     *
     * @return True if the Is Replicating bit field has a value set. False otherwise.
     */
    public boolean hasIsReplicating() {
        // Is Replicating is stored in the inherited bit storage, not in a field of its own: bit 8
        // (0x100) marks the flag as present and bit 9 (0x200) holds its value. Other bits of the
        // storage belong to other flags and must be preserved.
        return (hasBitStorage()) && (((getBitStorage() >> 8) & 0x1) == 0x1);
    }

    /**
     * While this flag is set, the data will be replicated over multiple interfaces.
     * Bit 8 of the bit storage marks the flag as set, bit 9 holds its value.
     */
    public Boolean getIsReplicating() {
        if (hasIsReplicating()) {
            // Only reached when bit 8 is set, so bit 9 is a real value here. For example, a
            // storage of 0x300 reads as true and 0x100 reads as false.
            return (((getBitStorage() >> 9) & 0x1) == 0x1);
        }
        else {
            // An unset flag reads as false, so callers that need to tell "unset" from "false" must
            // check hasIsReplicating() first.
            return false;
        }
    }

    /**
     * Sets the value of the Is Replicating bit field.
     *
     * @param newValue New value to be set.
     */
    public void setIsReplicating(Boolean newValue) {
        int curVal;

        // With no bit storage yet, start from zero so that only the bits of this flag end up set.
        if (!hasBitStorage()) {
            curVal = 0;
        }
        else {
            curVal = getBitStorage();
        }

        // Unboxing a null newValue throws a NullPointerException here, so null cannot be used to
        // unset the flag; use unsetIsReplicating() for that.
        if (!newValue) {
            // Clears the value bit and sets the presence bit, so false is stored as "set to false"
            // and not as "unset". For example, 0x300 becomes 0x100.
            setBitStorage((curVal & ~0x200) | 0x100);
        }
        else {
            // Sets both the presence bit and the value bit (0x100 | 0x200), leaving the other bits
            // unchanged.
            setBitStorage(curVal | 0x300);
        }
    }

    /**
     * Remove the Is Replicating bit field value.
     */
    public void unsetIsReplicating() {
        if (hasBitStorage()) {
            // Clears both bits 8 and 9, so hasIsReplicating() then returns false. Other bits are
            // kept, and the bit storage itself stays present even if it becomes zero.
            setBitStorage(getBitStorage() & ~0x300);
        }
    }

    /**
     * Check if the Scheduler field has value set.
     *
     * @return True if the Scheduler field has a value set. False otherwise.
     */
    public boolean hasScheduler() {
        return (_valScheduler != null);
    }

    /* Scheduler identifies the scheduler for which the command applies. */
    public Scheduler getScheduler() {
        return _valScheduler;
    }

    /**
     * Set the value of the Scheduler field.
     *
     * @param newValue New value to be set.
     */
    public void setScheduler(Scheduler newValue) {
        _valScheduler = newValue;
    }

    public void unsetScheduler() {
        _valScheduler = null;
    }

    /**
     * Clears all data in the message object.
     *
     * The message can be reused after clearing it.
     */
    public void clear() {
        // Bits in the base class bit storage, including Is Replicating, are reset by the base
        // clear().
        super.clear();

        _valHostId = null;
        _valEventType = null;
        _valSelectedIface = null;
        _valScheduler = null;

    }

    /**
     * Verify if the defined type matches and all required fields are set
     * (of both this, and all base classes).
     *
     * @throws CodecException Thrown if the verification has failed.
     *         The exception will contain an indication of the problem.
     */
    public void validate() throws CodecException {
        super.validate();

        // The type must be exactly DEF_TYPE. Calling setupDefines() before validating restores it
        // after a user change or deserialization.
        if ((!hasType()) || (!DEF_TYPE.equals(getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Host ID, Event Type and Scheduler are required. Selected Iface and Is Replicating are
        // optional, and an unset Selected Iface means the data goes out over multiple links.
        if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasEventType()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasScheduler()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    /**
     * Re-configures Defined Fields to set all the defined values.
     *
     * Note that some of the defined fields may be used to hold data members.
     * This method can be used to restore all the defined values to these fields,
     * after they the had been modified by the user, or by data deserialization process.
     *
     * This will allow to correctly generate (serialize) the message.
     */
    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

    }

    /**
     * Deserializes a field from binary data into proper field(s) of this message.
     *
     * @param hdr        Header of the data being deserialized.
     * @param readBuffer Buffer from which data has to be read.
     *
     * @return True if the field has been correctly deserialized, False otherwise.
     *
     * @throws CodecException Thrown if a severe problem that should abort data deserialization has been encountered.
     */
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Each field must run exactly to the end of the buffer: the offset plus the field size has
        // to equal the buffer size. A mismatch, a negative size or a negative offset aborts
        // deserialization and does not skip the field.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
            (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
                throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {
            case FIELD_ID_HOST_ID: {
                        // A value of -1 (0xFFFF) is stored as is and means "no host". It is not
                        // treated as an error.
                        _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
            }
            case FIELD_ID_EVENT_TYPE: {
                        _valEventType = EventType.deserializeEnum(hdr, readBuffer);
                // An event type number that this enum does not know is rejected as invalid data
                // and is not mapped to Unknown.
                if (_valEventType == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            }
            case FIELD_ID_SELECTED_IFACE: {
                        _valSelectedIface = Codec.readByte(hdr, readBuffer);
                return true;
            }
            case FIELD_ID_SCHEDULER: {
                        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
                if (_valScheduler == null) {
                    throw new CodecException(ErrorCode.InvalidData);
                }
                return true;
            }
            default: {
                // Field IDs below 10, and any ID not handled here, are passed to the base class,
                // so these IDs must not clash with IDs used by Update or Message.
                return super.deserializeField(hdr, readBuffer);
            }
        }
    }

    /**
     * Serialize all defined fields to binary data.
     *
     * The base class fields are serialized first, followed by the fields
     * of this message in the order of their IDs.
     *
     * @param writeTo   An OutputStream to write to.
     *
     * @throws IOException        Thrown in case of OutputStream I/O problems.
     *
     * @throws CodecException     Thrown in case of any other major codec problems.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Base fields, including the type and bit storage, are written first. The fields here
        // follow in ID order, and each one is written only when it is set.
        super.serializeAllFields(writeTo);

        if (hasHostId()) {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasEventType()) {
            _valEventType.serializeEnum(writeTo, FIELD_ID_EVENT_TYPE);
        }

        if (hasSelectedIface()) {
            Codec.appendField(writeTo, _valSelectedIface, FIELD_ID_SELECTED_IFACE);
        }

        if (hasScheduler()) {
            _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
        }

    }

    /**
     * Initializes the values of this messages from the given base class object.
     *
     * The caller needs to call setupDefines() if it wants the defined fields to have proper values.
     *
     * @param baseMsg    Base message object (for the super class) from which all values need to be copied.
     *
     * @return True on success, false on failure.
     *
     * @throws CodecException Thrown if the base message is null or has a different type,
     *         or in case of any other major codec problem.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // A missing or different type is rejected before any base values are copied, so the base
        // message can only become a SeamlessEventUpdate when its type is 314.
        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType()))) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // deserialize base values from the classes above us
        return super.deserializeFromBase(baseMsg);
    }

    public static final Integer DEF_TYPE = 314;

    /**
     * This is an instance method, but it ignores this object and returns a new message. The return
     * value of deserializeFromBase is dropped, so a false result is not reported to the caller.
     */
    public SeamlessEventUpdate generate(Message baseMsg) throws CodecException {
        SeamlessEventUpdate msg = new SeamlessEventUpdate();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }

    /* Event Type indicates the type of the event that occurred. */
    public enum EventType {
        Unknown(0),
        BadQuality(1),
        BadQualityTrend(2),
        GoodQualityTrend(3),
        NetworkLoss(4),
        NewNetwork(5),
        NetworkTest(6),
        NoGoodNetwork(7),
        ReplicationEnded(8),
        NetworkSlow(9);

        private final Integer value;

        /**
         * The default is Unknown (0). It is not returned for unrecognised raw values, which give
         * null instead.
         */
        public static EventType getDefault() {
            return Unknown;
        }

        public static EventType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        public static EventType createFromRaw(Integer rawValue) {
            // Switching on a null Integer throws a NullPointerException when it is unboxed. A
            // number outside 0..9 returns null, which the callers turn into InvalidData.
            switch (rawValue) {
                case 0: return Unknown;
                case 1: return BadQuality;
                case 2: return BadQualityTrend;
                case 3: return GoodQualityTrend;
                case 4: return NetworkLoss;
                case 5: return NewNetwork;
                case 6: return NetworkTest;
                case 7: return NoGoodNetwork;
                case 8: return ReplicationEnded;
                case 9: return NetworkSlow;
                default: return null;
            }
        }

        public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException {
            // The raw number is written on the wire, so the numbers of existing constants must not
            // change, but new ones can be added.
            Codec.appendField(writeTo, value, fieldId);
        }

        public String toString() {
            switch (this) {
                case Unknown: return "Unknown";
                case BadQuality: return "BadQuality";
                case BadQualityTrend: return "BadQualityTrend";
                case GoodQualityTrend: return "GoodQualityTrend";
                case NetworkLoss: return "NetworkLoss";
                case NewNetwork: return "NewNetwork";
                case NetworkTest: return "NetworkTest";
                case NoGoodNetwork: return "NoGoodNetwork";
                case ReplicationEnded: return "ReplicationEnded";
                case NetworkSlow: return "NetworkSlow";
                default: return "Unknown";
            }
        }

        EventType(int value) {
            this.value = value;
        }
    }

}
