package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A plain response with no fields of its own (type 1): the result code, request type and request
 * id of Update tell which request it answers and how it went.
 */
public class SimpleResponse extends Update {
    /**
     * Boxed and compared with equals; == would only work because 1 is in Java's Integer cache.
     */
    public static final Integer DEF_TYPE = 1;


    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void validate() throws CodecException {
        super.validate();

        // Any type other than 1 is rejected, including an unset type.
        if (!hasType() || !SimpleResponse.DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();

        // Forces the type so a built response passes validate.
        setType(SimpleResponse.DEF_TYPE);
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
        } else if (!message.hasType() || !SimpleResponse.DEF_TYPE.equals(message.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(message);
    }

    @Override
    public SimpleResponse generate(Message baseMessage) throws CodecException {
        // Fills a new instance, so the one this is called on, such as a handler's prototype, stays
        // unchanged; a mismatched type throws instead of returning.
        SimpleResponse result = new SimpleResponse();
        result.deserializeFromBase(baseMessage);

        return result;
    }
}
