package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports the state of the tunnel interface (initialized/enabled flags, addresses and name).
 */
public class TunnelIfaceStateUpdate extends Update {

    public static final int FIELD_ID_ADDRESSES = 11;

    public static final int FIELD_ID_NAME = 12;

    public static final Integer DEF_TYPE = 316;

    protected static final int BITPOS_HAS_IS_INITIALIZED = 8;

    protected static final int BITPOS_IS_INITIALIZED = 9;

    protected static final int BITPOS_HAS_IS_ENABLED = 10;

    protected static final int BITPOS_IS_ENABLED = 11;

    private List<InetAddress> _valAddresses = null;

    private String _valName = null;

    /**
     * Checks if IsInitialized field is set
     */
    public boolean hasIsInitialized() {
        // Each boolean uses two bits in the shared bit storage: a "has" bit at position 8 and a
        // value bit at position 9, so a value of 0x300 means set and true, 0x100 means set and
        // false.
        return (hasBitStorage() && ((getBitStorage().intValue() >> BITPOS_HAS_IS_INITIALIZED) & 1) == 1);
    }

    /**
     * Gets IsInitialized field value. The field must be set before calling this method.
     */
    public Boolean getIsInitialized() {
        if (hasIsInitialized()) {
            // The value bit is only read when the "has" bit is on, so a stale value bit left
            // behind in the storage never surfaces.
            return (((getBitStorage().intValue() >> BITPOS_IS_INITIALIZED) & 1) == 1);
        }

        // An unset field reads as false, so callers cannot tell "unset" from "false" without
        // calling hasIsInitialized first.
        return false;
    }

    /**
     * Sets IsInitialized field value.
     */
    public void setIsInitialized(Boolean newValue) {
        // With no bit storage yet, the bits start from zero; bits used by the base class or other
        // fields are kept as they are.
        int curVal = !hasBitStorage() ? 0 : getBitStorage().intValue();

        // Setting false must clear the value bit and also raise the "has" bit, otherwise false
        // would read the same as unset. Starting from 0x300, this gives 0x100.
        if (!newValue)
            setBitStorage((curVal & ~(1 << BITPOS_IS_INITIALIZED)) | (1 << BITPOS_HAS_IS_INITIALIZED));
        else
            setBitStorage(curVal | (1 << BITPOS_HAS_IS_INITIALIZED) | (1 << BITPOS_IS_INITIALIZED));
    }

    /**
     * Removes IsInitialized field value.
     */
    public void unsetIsInitialized() {
        // Both bits are cleared together so a later set starts clean; with no bit storage there is
        // nothing to remove.
        if (hasBitStorage())
            setBitStorage((getBitStorage().intValue()
                          & ~((1 << BITPOS_HAS_IS_INITIALIZED) | (1 << BITPOS_IS_INITIALIZED))

                          ));
    }

    /**
     * Checks if IsEnabled field is set
     */
    public boolean hasIsEnabled() {
        // This uses the same two-bit scheme as IsInitialized, on bits 10 and 11, so each boolean
        // stays clear of the other's bits.
        return (hasBitStorage() && ((getBitStorage().intValue() >> BITPOS_HAS_IS_ENABLED) & 1) == 1);
    }

    /**
     * Gets IsEnabled field value. The field must be set before calling this method.
     */
    public Boolean getIsEnabled() {
        if (hasIsEnabled()) {
            return (((getBitStorage().intValue() >> BITPOS_IS_ENABLED) & 1) == 1);
        }

        // An unset field reads as false here as well; check hasIsEnabled first to tell the two
        // apart.
        return false;
    }

    /**
     * Sets IsEnabled field value.
     */
    public void setIsEnabled(Boolean newValue) {
        int curVal = !hasBitStorage() ? 0 : getBitStorage().intValue();

        if (!newValue)
            setBitStorage((curVal & ~(1 << BITPOS_IS_ENABLED)) | (1 << BITPOS_HAS_IS_ENABLED));
        else
            setBitStorage(curVal | (1 << BITPOS_HAS_IS_ENABLED) | (1 << BITPOS_IS_ENABLED));
    }

    /**
     * Removes IsEnabled field value.
     */
    public void unsetIsEnabled() {
        if (hasBitStorage())
            setBitStorage((getBitStorage().intValue()
                          & ~((1 << BITPOS_HAS_IS_ENABLED) | (1 << BITPOS_IS_ENABLED))

                          ));
    }

    /**
     * Checks if Addresses field is set and contains any elements.
     */
    public boolean hasAddresses() {
        // An allocated but empty list counts as unset, so an empty list is never written out.
        return countAddresses() > 0;
    }

    /**
     * Gets a reference to the Addresses field.
     * If the value hasn't been set, this method will allocate the value holder.
     */
    public List<InetAddress> getAddresses() {
        if (_valAddresses == null) {
            // The list is created lazily, so after this call the caller's changes to the returned
            // list go straight into the message.
            _valAddresses = new ArrayList<InetAddress>();
        }

        return _valAddresses;
    }

    /**
     * Gets the number of Addresses elements.
     */
    public int countAddresses() {
        if (_valAddresses != null) {
            return _valAddresses.size();
        } else {
            return 0;
        }
    }

    /**
     * Sets the Addresses field value.
     */
    public void setAddresses(List<InetAddress> newValue) {
        // The given list is stored as is and is not copied; passing null makes the field unset
        // again.
        _valAddresses = newValue;
    }

    /**
     * Removes all elements from the Addresses field.
     */
    public void unsetAddresses() {
        if (_valAddresses != null) {
            // This empties the existing list instead of dropping it, so a reference taken earlier
            // from getAddresses stays shared with this message.
            _valAddresses.clear();
        }
    }

    /**
     * Checks if Name field is set
     */
    public boolean hasName() {
        return (_valName != null);
    }

    /**
     * Gets Name field value. The field must be set before calling this method.
     */
    public String getName() {
        return _valName;
    }

    /**
     * Sets Name field value.
     */
    public void setName(String newValue) {
        _valName = newValue;
    }

    /**
     * Removes Name field value.
     */
    public void unsetName() {
        _valName = null;
    }

    public void clear() {
        super.clear();

        // The list is emptied in place, the same way as in unsetAddresses.
        if (_valAddresses != null) _valAddresses.clear();
        _valName = null;
    }

    public void validate() throws CodecException {
        super.validate();

        // The type must match DEF_TYPE, which setupDefines assigns.
        if (!hasType() || !(DEF_TYPE.equals(getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        // Addresses are not checked, so a message with no addresses still passes validation.
        if (!hasIsInitialized()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasIsEnabled()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasName()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // The header's field size must reach exactly to the end of the buffer, which means the
        // buffer has to be limited to this one field.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
            || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {

            case FIELD_ID_ADDRESSES: {
                InetAddress tmpVal = Codec.readInetAddress(hdr, readBuffer);

                if (_valAddresses == null) {
                    _valAddresses = new ArrayList<InetAddress>();
                }

                // Each address is sent as its own field with the same id, so every occurrence is
                // added to the end of the list in arrival order.
                _valAddresses.add(_valAddresses.size(), tmpVal);
                return true;
            }

            case FIELD_ID_NAME:
                // A repeated name field replaces the earlier value, so the last one wins.
                _valName = Codec.readString(hdr, readBuffer);
                return true;

            default:
                // Any id not handled here goes to the base class, which handles the common header
                // fields.
                return super.deserializeField(hdr, readBuffer);
        }
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        {
            int lSize = countAddresses();
            // Each element is written as a separate field with the address id, which matches how
            // deserializeField adds one address per field.
            for (int i = 0; i < lSize; ++i) {
                InetAddress listElem = _valAddresses.get(i);
                Codec.appendField(writeTo, listElem, FIELD_ID_ADDRESSES);
            }
        }

        if (hasName()) Codec.appendField(writeTo, _valName,
                                         FIELD_ID_NAME);
    }

    /**
     * Attempts to generate a message of this type from the base Message object.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // The type is checked before parsing, so a message of another kind is rejected without
        // touching the fields.
        if (!baseMsg.hasType() || !(DEF_TYPE.equals(baseMsg.getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a TunnelIfaceStateUpdate Message from the given Message object.
     */
    public TunnelIfaceStateUpdate generate(Message baseMsg) throws CodecException {
        TunnelIfaceStateUpdate msg = new TunnelIfaceStateUpdate();
        // The boolean result is dropped here, so a failed parse still returns a partly filled
        // message; errors only reach the caller through the exception.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
