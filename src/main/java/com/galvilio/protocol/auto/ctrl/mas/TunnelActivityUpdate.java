/*
 * Represents the update message of type 308. Its single setting, an active flag, lives in two bits
 * of the bit storage inherited from Update rather than in a member of its own. The accessors read
 * and modify that shared integer in place and leave its other bits untouched, so serialization and
 * decoding add nothing beyond the base class. validate requires the flag to be set.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

public class TunnelActivityUpdate extends Update {

    public static final Integer DEF_TYPE = Integer.valueOf(308);

    // Bit 8 of the bit storage marks the flag as set, bit 9 holds its value
    public boolean hasIsActive() {
        return (hasBitStorage() && ((getBitStorage().intValue() >> 8) & 0x1) == 1);
    }

    public Boolean getIsActive() {
        // Returns false both when the flag is false and when it is unset; only hasIsActive tells
        // these apart.
        return (hasIsActive() ? (((getBitStorage().intValue() >> 9) & 0x1) == 1) : false);
    }

    public void setIsActive(Boolean newValue) {
        // Starts from 0 when no bit storage exists, so true gives 0x300 and false gives 0x100;
        // with storage 0x305, false gives (0x305 & ~0x200) | 0x100 = 0x105, which keeps the other
        // bits.
        int curVal = (hasBitStorage() ? getBitStorage() : 0);
        if (!newValue) { curVal = ((curVal & ~0x200) | 0x100); } else { curVal |= 0x300; }
        setBitStorage(curVal);
    }

    public void unsetIsActive() {
        // Clears bits 8 and 9 but keeps the bit storage itself, e.g. 0x305 becomes 0x005; with no
        // bit storage nothing changes.
        if (hasBitStorage()) {
            setBitStorage(getBitStorage().intValue() & (~0x300));
        }
    }

    public void clear()
    {
        super.clear();
    }

    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        if (!hasIsActive())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // With no members of its own, every field goes to the base class once the bounds check
        // passes.
        return super.deserializeField(hdr, readBuffer);
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // The flag is carried inside the base bit storage, so nothing is added here.
        super.serializeAllFields(writeTo);

    }

    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    public TunnelActivityUpdate generate(Message baseMsg) throws CodecException
    {
        TunnelActivityUpdate msg = new TunnelActivityUpdate();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }


}
