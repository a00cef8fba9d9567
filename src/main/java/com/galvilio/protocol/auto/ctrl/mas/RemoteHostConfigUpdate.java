/*
 * Carries an update message fixed to type DEF_TYPE with a required short HostId (0x0A), a repeated
 * list of InetAddress values (0x0B) and a repeated list of nested AddressPort entries (0x0C).
 * Callers fill it through the setters and run setupDefines to stamp the type and pass it into each
 * AddressPort. They then call validate, which requires the type and HostId and checks each
 * AddressPort. serializeAllFields writes the parent's fields, then HostId, then one field per
 * address in list order, while deserializeField rebuilds the same shape one field at a time and
 * hands other ids to Update.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.AddressPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class RemoteHostConfigUpdate extends Update {
    public static final int FIELD_ID_HOST_ID = 0x0A;
    public static final int FIELD_ID_IP_ADDRESSES = 0x0B;
    public static final int FIELD_ID_DNS_ADDRESSES = 0x0C;

    /**
     * Type every instance must carry; deserializeFromBase and validate reject any other value.
     */
    public static final Integer DEF_TYPE = 0x142;

    /**
     * Returns true if 'HostId' is set, false otherwise.
     */
    public boolean hasHostId() {
        return _valHostId != null;
    }

    /**
     * Null means unset; any non-null value, 0 included, satisfies validate and is written by
     * serializeAllFields.
     */
    private Short _valHostId = null;

    /**
     * Gets the value of 'HostId' (id field: 0x0A).
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets the value of 'HostId' (id field: 0x0A).
     */
    public void setHostId(Short value) {
        _valHostId = value;
    }

    /**
     * Unsets 'HostId' (id field: 0x0A). 'HostId' should be considered unset after calling this method.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Returns true if IpAddresses is set, false otherwise.
     */
    public boolean hasIpAddresses() {
        // True only with at least one entry, so an empty but existing list reads as unset.
        return countIpAddresses() > 0;
    }

    /**
     * Null until getIpAddresses or the first decoded 0x0B field creates it; decoded entries are
     * appended in wire order.
     */
    private List<InetAddress> _valIpAddresses = null;

    /**
     * Gets the list of 'IpAddresses' (id field: 0x0B).
     */
    public List<InetAddress> getIpAddresses() {
        // Created on demand so callers may add addresses straight into the returned live list.
        if (null == _valIpAddresses) {
            _valIpAddresses = new ArrayList<InetAddress>();
        }
        return _valIpAddresses;
    }

    /**
     * Gets the size of the list of 'IpAddresses' (id field: 0x0B).
     */
    public int countIpAddresses() {
        return (null == _valIpAddresses) ? 0 : _valIpAddresses.size();
    }

    /**
     * Sets the list of 'IpAddresses' (id field: 0x0B).
     */
    public void setIpAddresses(List<InetAddress> value) {
        // Keeps the caller's list itself; null makes the field unset again.
        _valIpAddresses = value;
    }

    /**
     * Unsets 'IpAddresses' (id field: 0x0B). IpAddresses should be considered unset after calling this method.
     */
    public void unsetIpAddresses() {
        if (null != _valIpAddresses) {
            _valIpAddresses.clear();
        }
    }

    /**
     * Returns true if DnsAddresses is set, false otherwise.
     */
    public boolean hasDnsAddresses() {
        return countDnsAddresses() > 0;
    }

    /**
     * Null until getDnsAddresses or the first decoded 0x0C field creates it; each entry is a
     * nested AddressPort encoded as its own field.
     */
    private List<AddressPort> _valDnsAddresses = null;

    /**
     * Gets the list of 'DnsAddresses' (id field: 0x0C).
     */
    public List<AddressPort> getDnsAddresses() {
        if (null == _valDnsAddresses) {
            _valDnsAddresses = new ArrayList<AddressPort>();
        }
        return _valDnsAddresses;
    }

    /**
     * Gets the size of the list of 'DnsAddresses' (id field: 0x0C).
     */
    public int countDnsAddresses() {
        return (null == _valDnsAddresses) ? 0 : _valDnsAddresses.size();
    }

    /**
     * Sets the list of 'DnsAddresses' (id field: 0x0C).
     */
    public void setDnsAddresses(List<AddressPort> value) {
        _valDnsAddresses = value;
    }

    /**
     * Unsets 'DnsAddresses' (id field: 0x0C). DnsAddresses should be considered unset after calling this method.
     */
    public void unsetDnsAddresses() {
        if (null != _valDnsAddresses) {
            _valDnsAddresses.clear();
        }
    }

    @Override
    public void clear() {
        super.clear();

        // HostId is nulled while both lists are emptied in place, so lists taken earlier from the
        // getters stay bound to this message.
        _valHostId = null;
        if (null != _valIpAddresses) {
            _valIpAddresses.clear();
        }
        if (null != _valDnsAddresses) {
            _valDnsAddresses.clear();
        }
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // Type is tested before HostId, so a wrong type is reported even if HostId is also
        // missing.
        if (!hasType() || !RemoteHostConfigUpdate.DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        } else if (!hasHostId()) {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        // Both lists are optional; only AddressPort entries have their own validate, run in order
        // until the first one throws, and IpAddresses entries are not checked here.
        int count = countDnsAddresses();
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            _valDnsAddresses.get(fieldIdx0).validate();
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        setType(RemoteHostConfigUpdate.DEF_TYPE);
        // Each non-null AddressPort gets its own defines after the type is stamped.
        int count = countDnsAddresses();
        for (int fieldIdx0 = 0; fieldIdx0 < count; fieldIdx0++) {
            if (null != _valDnsAddresses.get(fieldIdx0)) {
                _valDnsAddresses.get(fieldIdx0).setupDefines();
            }
        }
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // Requires the field to end exactly at the buffer's end: offset 2 with fieldSize 4 needs
        // size 6, otherwise InvalidParameter.
        if (null == buffer || header.fieldSize < 0
                || buffer.getOffset() < 0
                || (buffer.getOffset() + header.fieldSize != buffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        switch (header.fieldId) {
            case FIELD_ID_HOST_ID: {
                _valHostId = Codec.readShort(header, buffer);
                return true;
            }

            case FIELD_ID_IP_ADDRESSES: {
                // Each 0x0B field holds one address, so two such fields give a two-entry list in
                // arrival order.
                InetAddress elementVal = Codec.readInetAddress(header, buffer);
                if (null == _valIpAddresses) {
                    _valIpAddresses = new ArrayList<InetAddress>();
                }
                _valIpAddresses.add(_valIpAddresses.size(), elementVal);
                return true;
            }

            case FIELD_ID_DNS_ADDRESSES: {
                // An AddressPort must come in a field that is not variable-length; otherwise
                // ProtocolError.
                if (header.isVarLen()) {
                    throw new CodecException(ErrorCode.ProtocolError);
                } else {
                    AddressPort elementVal = new AddressPort();
                    boolean result = elementVal.deserializeData(buffer);
                    if (null == _valDnsAddresses) {
                        _valDnsAddresses = new ArrayList<AddressPort>();
                    }
                    // The entry is appended before its result is known, so a false return from
                    // deserializeData still leaves it in the list and is passed to the caller.
                    _valDnsAddresses.add(_valDnsAddresses.size(), elementVal);
                    return result;
                }
            }

            default:
                // Ids not owned here are decoded by Update.
                return super.deserializeField(header, buffer);
        }
    }

    @Override
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);

        if (hasHostId()) {
            Codec.appendField(stream, _valHostId, FIELD_ID_HOST_ID);
        }
        // Addresses are written one field each, after HostId and before the DNS entries; an empty
        // list writes nothing.
        int ipCount = countIpAddresses();
        for (int fieldIdx0 = 0; fieldIdx0 < ipCount; fieldIdx0++) {
            InetAddress elementVal = _valIpAddresses.get(fieldIdx0);
            Codec.appendField(stream, elementVal, FIELD_ID_IP_ADDRESSES);
        }
        int dnsCount = countDnsAddresses();
        for (int fieldIdx0 = 0; fieldIdx0 < dnsCount; fieldIdx0++) {
            AddressPort elementVal = _valDnsAddresses.get(fieldIdx0);
            // Each AddressPort is encoded into its own buffer so its full bytes go to
            // Codec.appendField as one 0x0C field body.
            ByteArrayOutputStream elementStream = new ByteArrayOutputStream();
            elementVal.serializeData(elementStream);
            Codec.appendField(stream, elementStream, FIELD_ID_DNS_ADDRESSES);
        }
    }

    @Override
    public boolean deserializeFromBase(Message message) throws CodecException {
        if (null == message) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!message.hasType() || !RemoteHostConfigUpdate.DEF_TYPE.equals(message.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(message);
    }

    @Override
    public RemoteHostConfigUpdate generate(Message baseMessage) throws CodecException {
        // Works on a new instance, leaving this one unchanged; only a thrown CodecException
        // signals failure.
        RemoteHostConfigUpdate result = new RemoteHostConfigUpdate();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
