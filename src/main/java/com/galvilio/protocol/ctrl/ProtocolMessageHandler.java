package com.galvilio.protocol.ctrl;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.Message;

/**
 * Receives the control messages of one type. The handler is built with an empty instance of
 * that type (the prototype), which tells the type and generates the typed message from a received
 * base message.
 *
 * @param <M> The message type handled.
 */
public abstract class ProtocolMessageHandler<M extends Message> {
    private final M prototype;
    private final Integer type;

    public ProtocolMessageHandler(final M prototype) {
        this.prototype = prototype;
        // Must run before getType: setupDefines is what puts the fixed type on the prototype.
        prototype.setupDefines();
        this.type = prototype.getType();
    }

    /**
     * @return The message type (the 'type' field value) this handler receives.
     */
    public Integer getType() {
        return type;
    }

    /**
     * Generates the typed message from a received base message and passes it on.
     *
     * @throws CodecException If the base message can't be read as this handler's type.
     */
    @SuppressWarnings("unchecked")
    void handle(final Message baseMsg) throws CodecException {
        // The cast is unchecked; it holds as long as generate returns the prototype's own class,
        // as the message classes here do.
        final M msg = (M) prototype.generate(baseMsg);
        receivedMessage(msg);
    }

    /**
     * Called with each message of this handler's type.
     */
    protected abstract void receivedMessage(M message);
}
