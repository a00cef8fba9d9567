package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Message carrying the seamless scheduler settings on top of the fields of SetMasSchedulerConfig.
 * Each scalar field is null while unset, and only set fields are written by serializeAllFields.
 * The getters for most scalars return a fixed default when unset, so a getter result alone does
 * not tell whether the field will be sent.
 */
public class SetSeamlessSchedulerBaseConfig extends SetMasSchedulerConfig
{
    public static final int FIELD_ID_LINK_PRIORITY = 0x000d;
    /**
     * Stays null until the list is first requested or a priority field is deserialized.
     * countLinkPriority and hasLinkPriority treat null the same as an empty list.
     */
    private List<Byte> _valLinkPriority = null;

    /**
     * @return true if the list "Link Priority" is not empty.
     */
    public boolean hasLinkPriority()
    {
        return countLinkPriority() > 0;
    }

    /**
     * It is a List that holds multiple elements of type Byte.
     * The order of the elements is the same as when they were added / deserialized.
     *
     * This is an auto-generated method
     * It returns the list of values of "Link Priority" from the message as a List<Byte>.
     *
     * @return List of "Link Priority" values
     */
    public List<Byte> getLinkPriority()
    {
        // The list is created lazily so that callers can add to the returned list directly. After
        // this call the field is never null again until setLinkPriority(null) is called.
        if (_valLinkPriority == null)
        {
            _valLinkPriority = new ArrayList<Byte>();
        }

        return _valLinkPriority;
    }

    /**
     * Returns how many elements are in the 'Link Priority' list.
     *
     * @return The number of elements in this field.
     */
    public int countLinkPriority()
    {
        // A null list counts as zero elements, so a message that never touched this field
        // serializes no priority entries.
        return (_valLinkPriority == null) ? 0 : _valLinkPriority.size();
    }

    /**
     * Sets the whole list of values for "Link Priority".
     * 'List' that holds multiple elements of type Byte.
     *
     * @param val A List of elements
     */
    public void setLinkPriority(List<Byte> val)
    {
        // The given list is stored as is, not copied, so later changes by the caller show up in
        // this message. Passing null puts the field back in its initial, lazily created state.
        _valLinkPriority = val;
    }

    /**
     * Removes all elements from the 'Link Priority list.
     */
    public void unsetLinkPriority()
    {
        // The list object is kept and only emptied, so a reference obtained earlier from
        // getLinkPriority stays in use and sees the cleared contents.
        if (_valLinkPriority != null)
        {
            _valLinkPriority.clear();
        }
    }

    public static final int FIELD_ID_PACKET_REPLICATION_LENGTH = 0x000e;
    private Short _valPacketReplicationLength = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasPacketReplicationLength()
    {
        return _valPacketReplicationLength != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Short.
     *
     * This is an auto-generated method
     * It returns the value of "Packet Replication Length" from the message as a Short.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Short getPacketReplicationLength()
    {
        // An unset value reads as 10, but it is not stored. hasPacketReplicationLength stays false
        // and nothing is serialized for this field.
        if (!hasPacketReplicationLength()) {
            return (short) 10;
        }

        return _valPacketReplicationLength;
    }

    /**
     * 'Scalar' that holds a single value of type Short.
     * @param val New value to be set
     */
    public void setPacketReplicationLength(Short val)
    {
        _valPacketReplicationLength = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetPacketReplicationLength()
    {
        _valPacketReplicationLength = null;
    }

    public static final int FIELD_ID_POOR_RSSI_THRESHOLD = 0x0010;
    private Short _valPoorRssiThreshold = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasPoorRssiThreshold()
    {
        return _valPoorRssiThreshold != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Short.
     *
     * This is an auto-generated method
     * It returns the value of "RSSI Threshold" from the message as a Short.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Short getPoorRssiThreshold()
    {
        // The default is negative (-81), so the Short type is needed here and a byte-sized
        // unsigned type would not hold it.
        if (!hasPoorRssiThreshold()) {
            return (short) -81;
        }

        return _valPoorRssiThreshold;
    }

    /**
     * 'Scalar' that holds a single value of type Short.
     * @param val New value to be set
     */
    public void setPoorRssiThreshold(Short val)
    {
        _valPoorRssiThreshold = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetPoorRssiThreshold()
    {
        _valPoorRssiThreshold = null;
    }

    public static final int FIELD_ID_POOR_RTT_THRESHOLD = 0x0014;
    private Short _valPoorRttThreshold = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasPoorRttThreshold()
    {
        return _valPoorRttThreshold != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Short.
     *
     * This is an auto-generated method
     * It returns the value of "RTT Threshold" from the message as a Short.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Short getPoorRttThreshold()
    {
        // An unset value reads as 400. This is above the byte range, which is why the field is a
        // Short.
        if (!hasPoorRttThreshold()) {
            return (short) 400;
        }

        return _valPoorRttThreshold;
    }

    /**
     * 'Scalar' that holds a single value of type Short.
     * @param val New value to be set
     */
    public void setPoorRttThreshold(Short val)
    {
        _valPoorRttThreshold = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetPoorRttThreshold()
    {
        _valPoorRttThreshold = null;
    }

    public static final int FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD = 0x0011;
    private Byte _valHighPacketLossThreshold = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasHighPacketLossThreshold()
    {
        return _valHighPacketLossThreshold != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Byte.
     *
     * This is an auto-generated method
     * It returns the value of "High Packet Loss Threshold" from the message as a Byte.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Byte getHighPacketLossThreshold()
    {
        // An unset value reads as 20. Only an explicitly set value is written to the stream.
        if (!hasHighPacketLossThreshold()) {
            return (byte) 20;
        }

        return _valHighPacketLossThreshold;
    }

    /**
     * 'Scalar' that holds a single value of type Byte.
     * @param val New value to be set
     */
    public void setHighPacketLossThreshold(Byte val)
    {
        _valHighPacketLossThreshold = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetHighPacketLossThreshold()
    {
        _valHighPacketLossThreshold = null;
    }

    public static final int FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL = 0x0012;
    private Short _valRetryHigherPriorityInterval = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasRetryHigherPriorityInterval()
    {
        return _valRetryHigherPriorityInterval != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type Short.
     *
     * This is an auto-generated method
     * It returns the value of "Retry Higher Priority Interval" from the message as a Short.
     * If the value has not been set, but a default value is available, it returns that default.
     * Otherwise, it returns null.
     *
     * @return the set value, or the default if not set, null if neither set nor has a valid default
     */
    public Short getRetryHigherPriorityInterval()
    {
        // An unset value reads as 60. Like the other defaults, it is never serialized.
        if (!hasRetryHigherPriorityInterval()) {
            return (short) 60;
        }

        return _valRetryHigherPriorityInterval;
    }

    /**
     * 'Scalar' that holds a single value of type Short.
     * @param val New value to be set
     */
    public void setRetryHigherPriorityInterval(Short val)
    {
        _valRetryHigherPriorityInterval = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetRetryHigherPriorityInterval()
    {
        _valRetryHigherPriorityInterval = null;
    }

    public static final int FIELD_ID_REPLICATION_TRIGGERS = 0x0015;
    private ReplicationTriggers _valReplicationTriggers = null;

    /**
     * @return true if the value has been set
     */
    public boolean hasReplicationTriggers()
    {
        return _valReplicationTriggers != null;
    }

    /**
     * 'Scalar' that holds a single, explicitly set value of type ReplicationTriggers.
     *
     * This is an auto-generated method
     * It returns the value of "Replication Triggers" from the message as a ReplicationTriggers.
     * If the value has not been set, it returns null.
     *
     * @return the set value (or null if not set)
     */
    public ReplicationTriggers getReplicationTriggers()
    {
        // Unlike the numeric scalars, this field has no default, so callers must check for null.
        return _valReplicationTriggers;
    }

    /**
     * 'Scalar' that holds a single value of type ReplicationTriggers.
     * @param val New value to be set
     */
    public void setReplicationTriggers(ReplicationTriggers val)
    {
        _valReplicationTriggers = val;
    }

    /**
     * Removes the value from the message.
     */
    public void unsetReplicationTriggers()
    {
        _valReplicationTriggers = null;
    }

    /**
     * Resets the values of all the fields in the message.
     */
    @Override
    public void clear()
    {
        // The parent fields are reset first. The link priority list is then emptied rather than
        // dropped, so references handed out earlier stay valid.
        super.clear();
        if (_valLinkPriority != null)
        {
            _valLinkPriority.clear();
        }

        _valPacketReplicationLength = null;
        _valPoorRssiThreshold = null;
        _valPoorRttThreshold = null;
        _valHighPacketLossThreshold = null;
        _valRetryHigherPriorityInterval = null;
        _valReplicationTriggers = null;
}

    /**
     * Validates all the fields of this message.
     *
     * @throws CodecException if any of the fields (or their values) are invalid.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (hasReplicationTriggers())
        {
            // Only a present embedded message is checked. Its absence is allowed here.
            _valReplicationTriggers.validate(); // Check embedded message's field
        }

    }

    /**
     * Sets all the defined values in this message.
     * If there are any embedded messages, this method
     * calls their setupDefines() too.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
        // Defines are pushed into the embedded message only if it already exists. None is created
        // here.
        if (_valReplicationTriggers != null)
        {
            _valReplicationTriggers.setupDefines();
        }

    }

    /**
     * This is a method required by the Serializable interface.
     * Allows this message to be converted from binary format into individual fields.
     *
     * @param header Field header with field ID, and field size
     * @param buf Buffer used to read the field value from
     *
     * @return true if the field has been recognized and deserialized successfully
     *         false if there is no field with the given ID defined for this message
     *
     * @throws CodecException if the field has invalid value
     */
    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException
    {
        // The buffer must end exactly where this field ends, with offset plus fieldSize equal to
        // the buffer size. A negative size, a negative offset, or a mismatched length is rejected
        // before the ID is looked at.
        if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) ||
            ((buf.getOffset() + header.fieldSize) != buf.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_LINK_PRIORITY:
                {
                    // Each occurrence of this ID on the wire carries one byte and is appended in
                    // arrival order. A repeated field ID therefore grows the list instead of
                    // overwriting it.
                    Byte val = Codec.<Byte>readByte(header, buf);
                    if (_valLinkPriority == null)
                    {
                        _valLinkPriority = new ArrayList<Byte>();
                    }

                    // Inserting at index size() is the same as appending to the end of the list.
                    _valLinkPriority.add(_valLinkPriority.size(), val);
                    return true;
                }

            case FIELD_ID_PACKET_REPLICATION_LENGTH:
                {
                    // A repeated scalar field replaces the earlier value, so the last occurrence
                    // wins.
                    _valPacketReplicationLength = Codec.<Short>readShort(header, buf);
                    return true;
                }

            case FIELD_ID_POOR_RSSI_THRESHOLD:
                {
                    _valPoorRssiThreshold = Codec.<Short>readShort(header, buf);
                    return true;
                }

            case FIELD_ID_POOR_RTT_THRESHOLD:
                {
                    _valPoorRttThreshold = Codec.<Short>readShort(header, buf);
                    return true;
                }

            case FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD:
                {
                    _valHighPacketLossThreshold = Codec.<Byte>readByte(header, buf);
                    return true;
                }

            case FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL:
                {
                    _valRetryHigherPriorityInterval = Codec.<Short>readShort(header, buf);
                    return true;
                }

            case FIELD_ID_REPLICATION_TRIGGERS:
                {
                    // The embedded message must arrive as a single field. A variable-length
                    // (repeated) encoding is treated as a protocol error rather than being merged.
                    if (header.isVarLen()) {
                        // scalar embedded message should not be repeated
                        // multiple times
                        throw new CodecException(ErrorCode.ProtocolError);
                    }

                    ReplicationTriggers t = new ReplicationTriggers();
                    // The embedded message is stored even when deserializeData returns false, and
                    // that result is passed back to the caller as this field's success.
                    boolean ret = t.deserializeData(buf);
                    _valReplicationTriggers = t;
                    return ret;
                }

            default:
                // IDs not handled here go to the parent, which is what lets fields of
                // SetMasSchedulerConfig decode through this class.
                return super.deserializeField(header, buf);
        }
    }

    /**
     * This is a method required by the Serializable interface.
     * It converts this Message's fields into a binary format and
     * puts it out to the given stream.
     *
     * @param stream Output stream to put the serialized fields into.
     *
     * @throws IOException on stream write error
     * @throws CodecException on serialization error
     */
    @Override
    public void serializeAllFields(OutputStream stream)
        throws IOException, CodecException
    {
        // Parent fields are written first. Each list element below then becomes its own field
        // under the same ID, which matches how deserializeField appends one element per
        // occurrence.
        super.serializeAllFields(stream);

        /*
         * For each element add a new field to the stream
         */
        int numOfLinkPriority = countLinkPriority();
        for (int i = 0; i < numOfLinkPriority; ++i)
        {
            Codec.appendField(stream, _valLinkPriority.get(i), FIELD_ID_LINK_PRIORITY);
        }

        if (hasPacketReplicationLength())
        {
            Codec.appendField(stream, _valPacketReplicationLength, FIELD_ID_PACKET_REPLICATION_LENGTH);
        }

        if (hasPoorRssiThreshold())
        {
            Codec.appendField(stream, _valPoorRssiThreshold, FIELD_ID_POOR_RSSI_THRESHOLD);
        }

        if (hasPoorRttThreshold())
        {
            Codec.appendField(stream, _valPoorRttThreshold, FIELD_ID_POOR_RTT_THRESHOLD);
        }

        if (hasHighPacketLossThreshold())
        {
            Codec.appendField(stream, _valHighPacketLossThreshold, FIELD_ID_HIGH_PACKET_LOSS_THRESHOLD);
        }

        if (hasRetryHigherPriorityInterval())
        {
            Codec.appendField(stream, _valRetryHigherPriorityInterval, FIELD_ID_RETRY_HIGHER_PRIORITY_INTERVAL);
        }

        if (hasReplicationTriggers())
        {
            // The embedded message is serialized into a separate buffer first, so that its whole
            // encoding can be appended as one field with a known size.
            ByteArrayOutputStream subStream = new ByteArrayOutputStream();
            _valReplicationTriggers.serializeData(subStream);
            Codec.appendField(stream, subStream, FIELD_ID_REPLICATION_TRIGGERS);
        }

    }

/**
 * This auto-generated method processes the base message, serializes its data and then deserializes it into
 * this message.
 * It is useful for casting the object of a base message to the object of a child message (this).
 *
 * @return true if deserialization was successful
 */
    @Override
    public boolean deserializeFromBase(Message base)
        throws CodecException
    {
        return super.deserializeFromBase(base);
    }

    /**
     * Returns a new SetSeamlessSchedulerBaseConfig instance that is generated by
     * deserializing the given Message.
     *
     * @return SetSeamlessSchedulerBaseConfig instance.
     */
    @Override
    public SetSeamlessSchedulerBaseConfig generate(Message base) throws CodecException
    {
        // A fresh instance is filled from the base message. The boolean result of
        // deserializeFromBase is ignored, so a failed conversion still returns the partly filled
        // instance.
        SetSeamlessSchedulerBaseConfig ret = new SetSeamlessSchedulerBaseConfig();
        ret.deserializeFromBase(base);
        return ret;
    }

    /**
     * Set of trigger flags packed into one Integer. Each flag uses two bits: the even bit marks
     * the flag as present and the odd bit above it holds the value. For example, slow trigger true
     * gives bits 0 and 1 set (0x3), and false gives only bit 0 set (0x1).
     */
    public static class ReplicationTriggers extends Serializable
    {
        public static final int FIELD_ID_BIT_STORAGE = 0x0001;

        /**
         * @return true if the value has been set
         */
        public boolean hasBitStorage()
        {
            return _valBitStorage != null;
        }

        /**
         * This is an auto-generated method.
         *
         * 'Scalar' that holds a single, explicitly set value of type Integer.
         *
         * This is an auto-generated method
         * It returns the value of "Bit Storage" from the message as a Integer.
         * If the value has not been set, it returns null.
         *
         * @return the set value (or null if not set)
         */
        public Integer getBitStorage()
        {
            return _valBitStorage;
        }

        /**
         * 'Scalar' that holds a single value of type Integer.
         * @param val New value to be set
         */
        private void setBitStorage(Integer val)
        {
            _valBitStorage = val;
        }

        private Integer _valBitStorage = null;

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseLinkSlowTrigger() and cleared by unsetUseLinkSlowTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseLinkSlowTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseLinkSlowTrigger()
        {
            // Presence bit 0 decides whether the value bit is read at all.
            return hasBitStorage() && (((getBitStorage() >> 0x00) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseLinkSlowTrigger()
        {
            if (!hasUseLinkSlowTrigger()) {
                return (Boolean) false;
            }

            // Value bit 1 is read only after presence has been confirmed, so an absent flag always
            // reads as false.
            return ((getBitStorage() >> 1) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseLinkSlowTrigger(Boolean val)
        {
            // If no storage exists yet, it starts from 0, so the first flag set creates the field
            // with only that flag's two bits.
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                // Setting 0x03 marks the flag present and true in one step.
                setBitStorage(tmp | (0x03));
            }
            else
            {
                // Clearing bit 1 and setting bit 0 gives "present and false", which is different
                // from unset even though the getter returns false in both cases.
                setBitStorage((tmp & ~(0x01 << 1)) | (0x01));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseLinkSlowTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            // Both bits are cleared but the storage field stays non-null, so it is still
            // serialized, possibly as 0, after the last flag has been unset.
            setBitStorage(getBitStorage() & (~(0x03 << 0x00)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseGsmBitErrorRateTrigger() and cleared by unsetUseGsmBitErrorRateTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseGsmBitErrorRateTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseGsmBitErrorRateTrigger()
        {
            // Presence is bit 2 and the value is bit 3. Each flag shifts the same two-bit pattern
            // up by 2 from the previous one.
            return hasBitStorage() && (((getBitStorage() >> 0x02) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseGsmBitErrorRateTrigger()
        {
            if (!hasUseGsmBitErrorRateTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 3) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseGsmBitErrorRateTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 2));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 3)) | (0x01 << 2));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseGsmBitErrorRateTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x02)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseGsmSignalStrengthTrigger() and cleared by unsetUseGsmSignalStrengthTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseGsmSignalStrengthTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseGsmSignalStrengthTrigger()
        {
            // Presence is bit 4 and the value is bit 5.
            return hasBitStorage() && (((getBitStorage() >> 0x04) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseGsmSignalStrengthTrigger()
        {
            if (!hasUseGsmSignalStrengthTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 5) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseGsmSignalStrengthTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 4));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 5)) | (0x01 << 4));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseGsmSignalStrengthTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x04)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUsePoorRssiTrigger() and cleared by unsetUsePoorRssiTrigger().
         *
         * This is an auto-generated method. If it returns false then getUsePoorRssiTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUsePoorRssiTrigger()
        {
            // Presence is bit 6 and the value is bit 7.
            return hasBitStorage() && (((getBitStorage() >> 0x06) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUsePoorRssiTrigger()
        {
            if (!hasUsePoorRssiTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 7) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUsePoorRssiTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 6));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 7)) | (0x01 << 6));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUsePoorRssiTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x06)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUsePoorRttTrigger() and cleared by unsetUsePoorRttTrigger().
         *
         * This is an auto-generated method. If it returns false then getUsePoorRttTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUsePoorRttTrigger()
        {
            // Presence is bit 8 and the value is bit 9.
            return hasBitStorage() && (((getBitStorage() >> 0x08) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUsePoorRttTrigger()
        {
            if (!hasUsePoorRttTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 9) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUsePoorRttTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 8));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 9)) | (0x01 << 8));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUsePoorRttTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x08)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseHighPacketLossTrigger() and cleared by unsetUseHighPacketLossTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseHighPacketLossTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseHighPacketLossTrigger()
        {
            // Presence is bit 10 and the value is bit 11.
            return hasBitStorage() && (((getBitStorage() >> 0x0a) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseHighPacketLossTrigger()
        {
            if (!hasUseHighPacketLossTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 11) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseHighPacketLossTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 10));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 11)) | (0x01 << 10));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseHighPacketLossTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x0a)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseImprovedGsmBitErrorRateTrigger() and cleared by unsetUseImprovedGsmBitErrorRateTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseImprovedGsmBitErrorRateTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseImprovedGsmBitErrorRateTrigger()
        {
            // Presence is bit 12 and the value is bit 13.
            return hasBitStorage() && (((getBitStorage() >> 0x0c) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseImprovedGsmBitErrorRateTrigger()
        {
            if (!hasUseImprovedGsmBitErrorRateTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 13) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseImprovedGsmBitErrorRateTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 12));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 13)) | (0x01 << 12));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseImprovedGsmBitErrorRateTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x0c)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseImprovedGsmSignalStrengthTrigger() and cleared by unsetUseImprovedGsmSignalStrengthTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseImprovedGsmSignalStrengthTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseImprovedGsmSignalStrengthTrigger()
        {
            // Presence is bit 14 and the value is bit 15.
            return hasBitStorage() && (((getBitStorage() >> 0x0e) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseImprovedGsmSignalStrengthTrigger()
        {
            if (!hasUseImprovedGsmSignalStrengthTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 15) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseImprovedGsmSignalStrengthTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 14));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 15)) | (0x01 << 14));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseImprovedGsmSignalStrengthTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x0e)));
        }

        /**
         * Returns true only if the "Bit Storage" field contains the presence bit of this flag,
         * which is set by setUseImprovedRssiTrigger() and cleared by unsetUseImprovedRssiTrigger().
         *
         * This is an auto-generated method. If it returns false then getUseImprovedRssiTrigger() will return a default value.
         *
         * @return true if this flag has been set.
         */
        public boolean hasUseImprovedRssiTrigger()
        {
            // Presence is bit 16 and the value is bit 17, the highest pair used, so bits 18 and
            // above are never touched by the setters.
            return hasBitStorage() && (((getBitStorage() >> 0x10) & 0x01) == 0x01);
        }

        /**
         * This is an auto-generated method.
         *
         * Returns the value of the bit in the "Bit Storage" field.
         * If the bit is unset (not set, or explicitly unset), it returns: (Boolean) false
         *
         * @return value of the bit in "Bit Storage"
         */
        public Boolean getUseImprovedRssiTrigger()
        {
            if (!hasUseImprovedRssiTrigger()) {
                return (Boolean) false;
            }

            return ((getBitStorage() >> 17) & 0x01) == 1;
        }

        /**
         * This is an auto-generated method.
         *
         * Sets the flag in the "Bit Storage" field and marks it as present.
         * If val is true, the value bit is set to one, otherwise to zero. The input data type is Boolean.
         *
         * @param val Value to the set
         */
        public void setUseImprovedRssiTrigger(Boolean val)
        {
            int tmp = hasBitStorage() ? getBitStorage() : 0;
            if (val)
            {
                setBitStorage(tmp | (0x03 << 16));
            }
            else
            {
                setBitStorage((tmp & ~(0x01 << 17)) | (0x01 << 16));
            }
        }

        /**
         * This is an auto-generated method.
         *
         * Clears both the presence bit and the value bit of this flag in "Bit Storage".
         */
        public void unsetUseImprovedRssiTrigger()
        {
            if (!hasBitStorage()) {
                return;
            }

            setBitStorage(getBitStorage() & (~(0x03 << 0x10)));
        }

        /**
         * Resets the values of all the fields in the message.
         */
        @Override
        public void clear()
        {
            _valBitStorage = null;

        }

        /**
         * Validates all the fields of this message.
         *
         * @throws CodecException if any of the fields (or their values) are invalid.
         */
        @Override
        public void validate() throws CodecException
        {

        }

        /**
         * Sets all the defined values in this message.
         * If there are any embedded messages, this method
         * calls their setupDefines() too.
         */
        @Override
        public void setupDefines()
        {
        }

        /**
         * This is a method required by the Serializable interface.
         * Allows this message to be converted from binary format into individual fields.
         *
         * @param header Field header with field ID, and field size
         * @param buf Buffer used to read the field value from
         *
         * @return true if the field has been recognized and deserialized successfully
         *         false if there is no field with the given ID defined for this message
         *
         * @throws CodecException if the field has invalid value
         */
        @Override
        public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buf) throws CodecException
        {
            // This is the same exact-length precondition as in the outer message: the field must
            // fill the rest of the buffer.
            if ((buf == null) || (header.fieldSize < 0) || (buf.getOffset() < 0) ||
                ((buf.getOffset() + header.fieldSize) != buf.getSize()))
            {
                throw new CodecException(ErrorCode.InvalidParameter);
            }

            switch (header.fieldId)
            {
                case FIELD_ID_BIT_STORAGE:
                    {
                        _valBitStorage = Codec.<Integer>readInteger(header, buf);
                        return true;
                    }

                default:
                    // Unknown IDs are reported as unrecognised rather than treated as an error.
                    // There is no parent class to delegate to here.
                    return false;
            }
        }

        /**
         * This is a method required by the Serializable interface.
         * It converts this Message's fields into a binary format and
         * puts it out to the given stream.
         *
         * @param stream Output stream to put the serialized fields into.
         *
         * @throws IOException on stream write error
         * @throws CodecException on serialization error
         */
        @Override
        public void serializeAllFields(OutputStream stream)
            throws IOException, CodecException
        {
            if (hasBitStorage())
            {
                // The whole bit field is written as one integer, including any pairs that were
                // explicitly set to "present and false".
                Codec.appendField(stream, _valBitStorage, FIELD_ID_BIT_STORAGE);
            }

        }
    } // class ReplicationTriggers [end]
}
