/*
 * Backs a java.net socket with a native descriptor from VTunSocketApi. Each socket operation is
 * forwarded to the matching native call, and a negative result plus its Errno is turned into the
 * matching java.net exception. create must run first: it opens a TCP or UDP descriptor, stores it
 * in sockFd, mirrors it into the inherited FileDescriptor and applies any tag requested earlier.
 * The streams from getInputStream and getOutputStream are inner classes that call back into the
 * private read and write on the same sockFd, and closing either stream closes the whole socket.
 */
package com.galvilio.mas.sdk.internal;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;

/**
 * Implements SocketImpl interface.
 */
public class MasSocketImpl extends SocketImpl
{
    // Set only if fd is not null
    private int sockFd = -1;

    // If >= 0, we will set the socket tag as soon as we create a socket
    private int pendingSocketTag = -1;

    /**
     * Sets the socket file descriptor for this object
     *
     * @return True if it succeeded, false if it failed.
     */
    private boolean setSockFd(int fd)
    {
        // Stores the raw number in sockFd first, then copies it into the private descriptor field
        // of the inherited FileDescriptor by reflection, since FileDescriptor has no public
        // setter; on any reflection failure both sockFd and fd are reset so isCreated reports
        // false.
        sockFd = fd;

        // fd is created on the first call; close passes -1 through here, so after closing fd stays
        // allocated but holds -1.
        if (this.fd == null) {
            this.fd = new FileDescriptor();
        }

        try {
            Field f = this.fd.getClass().getDeclaredField("descriptor");
            f.setAccessible(true);
            f.setInt(this.fd, fd);
            return true;
        }
        catch(Exception e) {
            // Rolls back to the not-created state so callers that check isCreated or sockFd >= 0
            // do not use a half-set descriptor.
            sockFd = -1;
            this.fd = null;
            return false;
        }
    }

    /**
     * @return  Whether a socket fd has been created.
     **/
    public boolean isCreated()
    {
        // -1 is the value written when there is no socket, so any non-negative number counts as
        // created.
        return (sockFd >= 0);
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            // Releases the native descriptor if the owner never called close; close does nothing
            // once sockFd is negative.
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public int available() throws IOException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // A negative count means the native call failed, and error then holds the errno and its
        // text.
        int bytes = VTunSocketApi.bytesAvailable(sockFd, error);

        if (bytes < 0) {
            throw new SocketException("Failed to get bytes available: " + error.getFormattedString());
        }

        return bytes;
    }

    @Override
    public void bind(InetAddress host, int port) throws IOException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // host.getAddress() yields the raw 4-byte IPv4 or 16-byte IPv6 address that the native
        // bind takes.
        if (VTunSocketApi.bind(sockFd, host.getAddress(), port, error) < 0) {
            throw new BindException("Failed to bind socket to " + host.toString() + ":" + port + ": "
                                    + error.getFormattedString());
        }
    }

    @Override
    public void close() throws IOException
    {
        // Only a live descriptor is closed, so a second close, for example from a stream and then
        // from finalize, does nothing; if the native close fails the descriptor is kept and the
        // exception propagates.
        if (sockFd >= 0) {
            VTunSocketApi.Errno error = new VTunSocketApi.Errno();

            if (VTunSocketApi.close(sockFd, error) < 0) {
                throw new SocketException("Failed to close socket: " + error.getFormattedString());
            }

            // Once the socket is closed, the fd is invalidated
            setSockFd(-1);
        }
    }

    @Override
    public void connect(String host, int port) throws IOException
    {
        // The name is resolved with the platform resolver, then the address overload below does
        // the native connect.
        connect(InetAddress.getByName(host), port);
    }

    @Override
    public void connect(InetAddress address, int port) throws IOException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        int res = VTunSocketApi.connect(sockFd, address.getAddress(), port, error);

        if (res < 0) {
            // EHOSTUNREACH maps to NoRouteToHostException so callers can tell an unreachable host
            // apart; every other failure becomes ConnectException.
            if (error.errno == VTunSocketApi.EHOSTUNREACH) {
                throw new NoRouteToHostException();
            }

            throw new ConnectException("Failed to connect socket to " + address.toString() + ":" + port
                                        + ": " + error.getFormattedString());
        }

    }

    @Override
    public void connect(SocketAddress endPoint, int timeout) throws IOException
    {
        if (endPoint == null) {
            throw new IllegalArgumentException("sockAddr is null");
        }

        // Only InetSocketAddress carries the address bytes and port that the native call needs.
        if (!(endPoint instanceof InetSocketAddress)) {
            throw new IllegalArgumentException("Unsupported SocketAddress: " + endPoint.toString());
        }

        // Zero and negative timeouts are all passed to the native call as -1; for example timeouts
        // of 0 and -5 both send -1, while 3000 is passed unchanged.
        if (timeout <= 0) {
            timeout = -1;
        }

        InetSocketAddress remote = (InetSocketAddress)endPoint;

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // The endpoint must already be resolved, as the address bytes are read from
        // remote.getAddress().
        int res = VTunSocketApi.connectTimed(sockFd, remote.getAddress().getAddress(), remote.getPort(),
                                             timeout, error);

        if (res < 0) {
            // ETIMEDOUT becomes SocketTimeoutException and EHOSTUNREACH becomes
            // NoRouteToHostException; any other errno becomes ConnectException with the formatted
            // error.
            if (error.errno == VTunSocketApi.ETIMEDOUT) {
                throw new SocketTimeoutException();
            }

            if (error.errno == VTunSocketApi.EHOSTUNREACH) {
                throw new NoRouteToHostException();
            }

            throw new ConnectException("Failed to connect socket to " + remote.toString()
                                        + ":: " + error.getFormattedString());
        }
    }

    @Override
    public void create(boolean stream) throws IOException
    {
        // Repeated calls keep the existing descriptor rather than opening a second one.
        if (isCreated()) {
            // Socket is already created.
            // Nothing to do.
            return;
        }

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();
        int newFd;

        // stream true asks for a TCP socket and false for UDP, following the SocketImpl.create
        // contract.
        if (!stream) {
            newFd = VTunSocketApi.createUdpSocket(error);
        }
        else {
            newFd = VTunSocketApi.createTcpSocket(error);
        }

        if (newFd < 0) {
            throw new SocketException("Failed to create a socket: " + error.getFormattedString());
        }

        if (!setSockFd(newFd)) {
            // This should never fail.
            close();
            throw new SocketException("Failed to set socket file descriptor: " + error.getFormattedString());
        }

        // Applies a tag requested via setSocketTag before the socket existed; this runs after
        // setSockFd, so isCreated is true and setSocketTag takes the native path instead of
        // storing the tag again. The pending value is cleared only after a successful set, because
        // setSocketTag throws on failure.
        if (pendingSocketTag >= 0) {
            setSocketTag(pendingSocketTag);
            pendingSocketTag = -1;
        }
    }

    public SocketAddress getLocalSocketAddress()
    {
        VTunSocketApi.SockAddrData sa = new VTunSocketApi.SockAddrData();

        // No Errno object is passed, so a failure gives no detail and simply returns null.
        int res = VTunSocketApi.getLocalSockAddr(sockFd, sa, null);

        if (res < 0) {
            return null;
        }

        InetAddress addr = null;

        try {
            // getByAddress accepts a 4- or 16-byte array; any other length raises
            // UnknownHostException, which is reported as null.
            addr = InetAddress.getByAddress(sa.addr);
        }
        catch (UnknownHostException e) {
            return null;
        }

        return new InetSocketAddress(addr, sa.port);
    }

    public InetAddress getLocalAddress()
    {
        // Built on getLocalSocketAddress, so the result is null whenever the native lookup fails.
        InetSocketAddress addr = (InetSocketAddress)getLocalSocketAddress();

        if (addr != null) {
            return addr.getAddress();
        }

        return null;
    }

    @Override
    public int getLocalPort()
    {
        // -1 signals that the local address could not be read.
        InetSocketAddress addr = (InetSocketAddress)getLocalSocketAddress();

        if (addr != null) {
            return addr.getPort();
        }

        return -1;
    }

    public SocketAddress getRemoteSocketAddress()
    {
        VTunSocketApi.SockAddrData sa = new VTunSocketApi.SockAddrData();

        // Reads the connected peer's address; like the local lookup it passes no Errno and reports
        // any failure as null.
        int res = VTunSocketApi.getRemoteSockAddr(sockFd, sa, null);

        if (res < 0) {
            return null;
        }

        InetAddress addr = null;

        try {
            addr = InetAddress.getByAddress(sa.addr);
        }
        catch (UnknownHostException e) {
            return null;
        }

        return new InetSocketAddress(addr, sa.port);
    }

    @Override
    public InetAddress getInetAddress()
    {
        InetSocketAddress addr = (InetSocketAddress)getRemoteSocketAddress();

        if (addr != null) {
            return addr.getAddress();
        }

        return null;
    }

    @Override
    public int getPort()
    {
        // Returns -1 rather than throwing when the peer address is unavailable.
        InetSocketAddress addr = (InetSocketAddress)getRemoteSocketAddress();

        if (addr != null) {
            return addr.getPort();
        }

        return -1;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        // Refuses streams before create has run or once close has reset sockFd to -1.
        if (sockFd < 0) {
            throw new SocketException("Socket is closed");
        }

        // A new wrapper is returned on each call; every wrapper works on this socket's current
        // sockFd.
        return new MasSocketInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        if (sockFd < 0) {
            throw new SocketException("Socket is closed");
        }

        return new MasSocketOutputStream();
    }

    @Override
    public void shutdownInput() throws IOException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.shutdownRead(sockFd, error) < 0) {
            throw new SocketException("Failed to shutdown socket read: " + error.getFormattedString());
        }
    }

    @Override
    public void shutdownOutput() throws IOException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.shutdownWrite(sockFd, error) < 0) {
            throw new SocketException("Failed to shutdown socket write: " + error.getFormattedString());
        }
    }

    @Override
    public void listen(int backlog) throws IOException
    {
        // Only outgoing client sockets are handled here; listening and accepting throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void accept(SocketImpl newSocket) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean supportsUrgentData()
    {
        return false;
    }

    @Override
    public void sendUrgentData(int i) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Performance preferences are accepted and ignored.
     */
    @Override
    public void setPerformancePreferences(int i, int i1, int i2)
    {
    }

    //Socket options passed to the OS
    @Override
    public Object getOption(int optID) throws SocketException
    {
        VTunSocketApi.IntValue value = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // The option is read before its type is checked, so an unknown ID still reaches the native
        // call and is rejected only afterwards.
        if (VTunSocketApi.getSocketOption(sockFd, optID, value, error) < 0) {
            throw new SocketException("Failed to get option ID " + optID + ": " + error.getFormattedString());
        }

        // Flag options turn the native integer into a Boolean, so 0 gives false and any other
        // value, such as 1, gives true; size, timeout and interface options return the integer as
        // is.
        switch (optID) {
            case SocketOptions.TCP_NODELAY:
            case SocketImpl.SO_OOBINLINE:
            case SocketOptions.SO_REUSEADDR:
            case SocketOptions.SO_BROADCAST:
            case SocketOptions.SO_KEEPALIVE:
            case SocketOptions.IP_MULTICAST_LOOP:
                return new Boolean(value.value != 0);

            // Through this path SO_LINGER returns the raw integer; getSoLinger below reports the
            // on flag and timeout separately.
            case SocketOptions.SO_LINGER: // Generic case (just in case it happens)
            case SocketOptions.SO_TIMEOUT:
            case SocketImpl.SO_RCVBUF:
            case SocketImpl.SO_SNDBUF:
            case SocketImpl.IP_TOS:
            case SocketImpl.IP_MULTICAST_IF:
            case SocketImpl.IP_MULTICAST_IF2:
                return new Integer(value.value);
        }

        throw new SocketException("Unknown socket option: " + optID);
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException, InvalidParameterException
    {
        int param = 0;

        // Booleans become 1 or 0 and Integers pass through, so setting TCP_NODELAY to true sends
        // 1; any other type, null included, is rejected before the native socket is touched.
        if (value instanceof Boolean) {
            param = (((Boolean)value).booleanValue() ? 1 : 0);
        }
        else if (value instanceof Integer) {
            param = ((Integer)value).intValue();
        }
        else {
            throw new InvalidParameterException("expected Boolean or Integer for option: " + optID);
        }

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketOption(sockFd, optID, param, error) < 0) {
            throw new SocketException("Failed to set option ID " + optID + " to " + param + ": "
                                        + error.getFormattedString());
        }
    }

    public int getSoLinger() throws SocketException
    {
        VTunSocketApi.LingerValue value = new VTunSocketApi.LingerValue();
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSoLinger(sockFd, value, error) < 0) {
            throw new SocketException("Failed to get SO_LINGER option: " + error.getFormattedString());
        }

        // Follows the SocketImpl convention of -1 for linger off; otherwise the native timeout is
        // returned, so on=1 with timeout=5 gives 5.
        if (value.on == 0) {
            return -1;
        }

        return value.timeout;
    }

    public void setSoLinger(boolean on, int value) throws SocketException
    {
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // The boolean is sent as 1 or 0 together with the timeout value.
        if (VTunSocketApi.setSoLinger(sockFd, (on ? 1 : 0), value, error) < 0) {
            throw new SocketException("Failed to set SO_LINGER option: " + error.getFormattedString());
        }
    }

    /**
     * The method is not originally part of the SocketImpl interface.
     */
    public int getSocketTag() throws SocketException
    {
        // Reads the tag from the native socket, so a tag still pending before create is not
        // reported here.
        VTunSocketApi.IntValue value = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketTag(sockFd, value, error) < 0) {
            throw new SocketException("Failed to get socket TAG: " + error.getFormattedString());
        }

        return value.value;
    }

    /**
     * The method is not originally part of the SocketImpl interface.
     * If the socket is not created yet, the tag is applied once it is.
     */
    public void setSocketTag(int tag) throws SocketException
    {
        // Before create there is no descriptor, so the tag is stored for create to apply; only the
        // last tag set before create is kept.
        if (!isCreated()) {
            // We will set this after we create the socket.
            pendingSocketTag = tag;
            return;
        }

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketTag(sockFd, tag, error) < 0) {
            throw new SocketException("Failed to set socket TAG to " + tag + ": "
                                        + error.getFormattedString());
        }
    }

    /**
     * Implements read() for an internal InputStream object. The behaviour of this method is described in
     * read(byte[], int, int) method of the InputStream class.
     *
     * @return How many bytes were read, or -1 if we reached the EOF.
     *
     * @throws IOException if an I/O error occurs reading from the input stream.
     */
    private int read(byte[] buffer, int offset, int count) throws IOException
    {
        // A zero count returns 0 before any check or native call, so even a null buffer is
        // accepted when count is 0.
        if (count == 0) {
            return 0;
        }

        if (buffer == null) {
            throw new NullPointerException("buffer is null");
        }

        // Rejects a range that runs past the end of the buffer, such as offset 8 with count 4 on a
        // 10-byte buffer.
        if (offset + count > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + " + count " + count
                                                      + " > length " + buffer.length);
        }

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        long ret = VTunSocketApi.recv(sockFd, buffer, offset, count, error);

        // A zero-byte receive counts as end of stream and maps to the InputStream value -1.
        if (ret == 0) {
            return -1;
        }

        if (ret < 0) {
            // EAGAIN is reported as SocketTimeoutException; any other error becomes a plain
            // IOException.
            if (error.errno == VTunSocketApi.EAGAIN) {
                throw new SocketTimeoutException();
            }

            throw new IOException("Failed to receive data: " + error.getFormattedString());
        }

        // The native count is a long, so it is range-checked before narrowing to the int that
        // InputStream.read returns.
        if (ret > Integer.MAX_VALUE) {
            throw new IOException("Length of data read " + ret + " is greater than max supported int value");
        }

        return (int)ret;
    }

    /**
     * Implements write() for an internal OutputStream object. The behaviour of this method is described in
     * write(byte[], int, int) method of the OutputStream class.
     *
     * @throws IOException if an I/O error occurs writing to the output stream.
     */
    private void write(byte[] buffer, int offset, int count) throws IOException
    {
        // As with read, a zero count does nothing, even with a null buffer.
        if (count == 0) {
            return;
        }

        if (buffer == null) {
            throw new NullPointerException("buffer is null");
        }

        if (offset + count > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + " + count " + count
                    + " > length " + buffer.length);
        }

        VTunSocketApi.Errno error = new VTunSocketApi.Errno();

        // The native send may take fewer bytes than asked, so the loop moves offset forward and
        // shrinks count by each partial amount until nothing is left; sending 100 bytes as 60 then
        // 40 ends with offset advanced by 100 and count at 0.
        while (count > 0) {
            long bytesSent = VTunSocketApi.send(sockFd, buffer, offset, count, error);

            if (bytesSent < 0) {
                throw new IOException("Failed to send data: " + error.getFormattedString());
            }

            count -= bytesSent;
            offset += bytesSent;
        }
    }

    /**
     * An InputStream object implementation, to be returned by getInputStream() method.
     */
    private class MasSocketInputStream extends InputStream
    {
        public MasSocketInputStream()
        {
        }

        @Override
        public int available() throws IOException
        {
            return MasSocketImpl.this.available();
        }

        @Override
        public void close() throws IOException
        {
            // Closing this stream closes the whole socket, so the output stream stops working too.
            MasSocketImpl.this.close();
        }

        @Override
        public int read() throws IOException
        {
            // A new one-byte array is allocated on each call.
            byte[] buffer = new byte[1];

            int ret = read(buffer, 0, 1);

            // A result of -1 (end of stream) is passed through, so single-byte reads return -1 at
            // EOF; any other unexpected count throws.
            if (ret == -1) {
                return -1;
            }

            if (ret != 1) {
                throw new IOException("Read " + ret + " bytes, expected 1");
            }

            // Masking with 0xff turns the signed byte into 0 to 255, so a data byte of 0xFF
            // returns 255 and cannot be confused with the -1 end-of-stream value.
            return ((int)(buffer[0]) & 0xff);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
        {
            // Bounds checks, end-of-stream and timeout mapping all happen in the outer read.
            return MasSocketImpl.this.read(buffer, byteOffset, byteCount);
        }
    }

    /**
     * An OutputStream object implementation, to be returned by getOutputStream() method.
     */
    private class MasSocketOutputStream extends OutputStream
    {
        public MasSocketOutputStream()
        {
        }

        @Override
        public void close() throws IOException
        {
            // As with the input stream, closing here closes the socket itself.
            MasSocketImpl.this.close();
        }

        @Override
        public void write(int oneByte) throws IOException
        {
            byte[] buffer = new byte[1];

            // Only the low 8 bits are sent, per the OutputStream.write(int) contract; for example
            // 0x1A5 sends 0xA5.
            buffer[0] = (byte)(oneByte & 0xff);

            write(buffer, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException
        {
            // Returns only after the outer loop has sent every byte or thrown.
            MasSocketImpl.this.write(buffer, byteOffset, byteCount);
        }
    }
}
