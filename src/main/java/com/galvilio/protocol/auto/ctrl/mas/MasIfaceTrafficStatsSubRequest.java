package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Subscription request with no fields of its own, identified only by the fixed type 305; the
 * updates it subscribes to are MasIfaceTrafficStatsUpdate (306).
 */
public class MasIfaceTrafficStatsSubRequest extends SubscriptionRequest {
    /**
     * Boxed, so compared with equals: 305 is outside Java's Integer cache, so == on two boxes of
     * it could be false.
     */
    public static final Integer DEF_TYPE = 305;


    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // Any type other than 305 is rejected, including an unset type.
        if (!hasType() || !MasIfaceTrafficStatsSubRequest.DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Forces the type so a built request passes validate.
        setType(MasIfaceTrafficStatsSubRequest.DEF_TYPE);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer buffer) throws CodecException {
        // The field must end exactly at the end of the buffer; otherwise the call is rejected
        // before the parent sees it.
        if (null == buffer || header.fieldSize < 0
                || buffer.getOffset() < 0
                || (buffer.getOffset() + header.fieldSize != buffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }


        return super.deserializeField(header, buffer);
    }

    @Override
    public void serializeAllFields(OutputStream stream) throws IOException, CodecException {
        super.serializeAllFields(stream);
    }

    @Override
    public boolean deserializeFromBase(Message message) throws CodecException {
        // Null is a bad call (InvalidParameter); another or missing type is a mismatch. Both fail
        // before the parent reads anything.
        if (null == message) {
            throw new CodecException(ErrorCode.InvalidParameter);
        } else if (!message.hasType() || !MasIfaceTrafficStatsSubRequest.DEF_TYPE.equals(message.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(message);
    }

    @Override
    public MasIfaceTrafficStatsSubRequest generate(Message baseMessage) throws CodecException {
        // Fills a new instance, so the one this is called on, such as a handler's prototype, stays
        // unchanged; a mismatched type throws instead of returning.
        MasIfaceTrafficStatsSubRequest result = new MasIfaceTrafficStatsSubRequest();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
