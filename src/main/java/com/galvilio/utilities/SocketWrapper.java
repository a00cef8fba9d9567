/*
 * Abstract base for socket clients that report through a required SocketWrapperCallback.
 * Connection status, protocol and error codes are exposed as int-valued constants. Subclasses
 * implement preparing, starting and connecting a client, sending, closing and the port queries.
 */
package com.galvilio.utilities;

@SuppressWarnings("unused")
public abstract class SocketWrapper {

    protected final SocketWrapperCallback callback;
    private static final int SOCK_BUFFER_SIZE = 256;

    public class ReadBytes {
        /**
         * Fixed 256-byte buffer; readBytes holds how many of its bytes are valid.
         */
        public byte[] byteArray = new byte[SOCK_BUFFER_SIZE];
        public int readBytes = 0;
    }

    public static class Status extends EnumIntValue {
        public static final Status Disconnected = new Status(0);
        public static final Status Connected = new Status(1);
        public static final Status Connecting = new Status(2);

        /**
         * Private constructors limit Status, Protocol and Error values to the constants declared
         * in each class.
         */
        private Status(int valueInt) {
            super(valueInt);
        }
    }

    public static class Protocol extends EnumIntValue {
        public static final Protocol TCP = new Protocol(0);
        public static final Protocol UDP = new Protocol(1);
        public static final Protocol Unknown = new Protocol(2);

        private Protocol(int value) {
            super(value);
        }
    }

    public static class Error extends EnumIntValue {
        public static final Error Success = new Error(0);
        public static final Error Unknown = new Error(1);
        public static final Error InvalidPort = new Error(2);
        public static final Error InvalidAddress = new Error(3);
        public static final Error InvalidParameter = new Error(4);
        public static final Error SocketUnconnected = new Error(5);
        public static final Error BindFailed = new Error(6);

        private Error(int valueInt) {
            super(valueInt);
        }
    }

    /**
     * Rejecting null here means subclasses can use callback without checking it.
     */
    public SocketWrapper(SocketWrapperCallback cb) throws NullPointerException {
        if (cb == null)
            throw new NullPointerException("Callback cannot be null");
        callback = cb;
    }

    /**
     * Passes null and 0 to the two-argument form; what those values mean is up to the subclass, as
     * with startClient().
     */
    public Error prestartClient() {
        return prestartClient(null, 0);
    }

    public abstract Error prestartClient(String address, int port);

    public Error startClient() {
        return startClient(null, 0);
    }

    public abstract Error startClient(String address, int port);

    public abstract Error connectClient();

    public abstract void close();

    public abstract Status getStatus();

    public abstract Protocol getProtocol();

    public abstract Error send(byte[] packet);

    public abstract int getLocalPort();

    public abstract int getPort();
}
