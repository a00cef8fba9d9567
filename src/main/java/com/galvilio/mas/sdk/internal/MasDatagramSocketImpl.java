package com.galvilio.mas.sdk.internal;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * UDP implementation of MasDatagramSocket
 */
public class MasDatagramSocketImpl extends DatagramSocketImpl {
    /**
     * Native descriptor from VTunSocketApi; -1 means none is open. Every operation passes it
     * through unchecked, so calls before create() or after close() rely on the native side
     * rejecting -1.
     */
    private int sockFd = -1;

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native descriptor if the owner never called close.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Binds the Socket
     *
     * @param lport the local port, must not be negative
     * @param addr the local address, must not be null
     *
     * @throws SocketException if binding fails
     * @throws IllegalArgumentException if the port is negative or the address is null
     */
    @Override
    public void bind(final int lport, final InetAddress addr) throws SocketException, IllegalArgumentException {
        if (lport < 0) {
            throw new IllegalArgumentException("Port is negative");
        }

        if (addr == null) {
            throw new IllegalArgumentException("Address is null");
        }

        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // The raw address bytes are passed, 4 for IPv4 or 16 for IPv6, so the native side decides
        // the family by length.
        if (VTunSocketApi.bind(sockFd, addr.getAddress(), lport, errno) < 0) {
            throw new BindException("Failed to bind socket to " + addr.toString() + ":" + lport + ": " + errno.getFormattedString());
        }
    }

    @Override
    public void close() {
        if (sockFd >= 0) {
            // Close errors are ignored and the descriptor is cleared regardless, so repeated close
            // calls are no-ops.
            VTunSocketApi.close(sockFd, null);
            sockFd = -1;
        }
    }

    /**
     * Creates MasDatagramSocket
     *
     * @throws SocketException If socket creation failed
     */
    @Override
    public void create() throws SocketException {
        // Makes create idempotent so a second call does not leak the first descriptor.
        if (sockFd >= 0) {
            //already have associated socket descriptor, do nothing
            return;
        }

        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
        sockFd = VTunSocketApi.createUdpSocket(errno);
        if (sockFd < 0) {
            throw new SocketException("Failed to create socket: " + errno.getFormattedString());
        }
    }

    /**
     * This is a utility method to implement getLocalAddress() and getLocalPort() correctly.
     * <p>
     * @return A socket address that contains the local address and port information
     * or {@code null} if the information is not valid
     */
    public SocketAddress getLocalSocketAddress() {
        final VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();
        // A null errno is passed, so the failure reason is dropped and callers only see null.
        if (VTunSocketApi.getLocalSockAddr(sockFd, sockAddr, null) >= 0) {
            final InetAddress addr;

            try {
                // getByAddress fails only when the byte array length is neither 4 nor 16.
                addr = InetAddress.getByAddress(sockAddr.addr);
            } catch(final UnknownHostException e){
                return null;
            }

            return new InetSocketAddress(addr, sockAddr.port);
        }
        return null;
    }

    /**
     * This is a utility method
     * <p>
     * @return the current local address or {@code null} if getLocalSocketAddress() failed to make the address
     */
    public InetAddress getLocalAddress() {
        // The cast holds because getLocalSocketAddress only ever builds InetSocketAddress.
        final InetSocketAddress addr = (InetSocketAddress) getLocalSocketAddress();
        if (addr != null) {
            return addr.getAddress();
        }
        return null;
    }


    @Override
    public int getLocalPort() {
        final InetSocketAddress addr = (InetSocketAddress) getLocalSocketAddress();
        if (addr != null) {
            return addr.getPort();
        }
        // -1 signals that the local address could not be read.
        return -1;
    }

    /**
     * This is a utility method to implement getInetAddress() and getPort() correctly.
     * <p>
     * @return A socket address that contains the remote address and port information
     * or {@code null} if the information is not valid
     */
    public SocketAddress getRemoteSocketAddress() {
        final VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();
        // Fails when the socket is not connected, in which case null is returned.
        if (VTunSocketApi.getRemoteSockAddr(sockFd, sockAddr, null) >= 0) {
            final InetAddress addr;

            try {
                addr = InetAddress.getByAddress(sockAddr.addr);
            } catch(final UnknownHostException e){
                return null;
            }

            return new InetSocketAddress(addr, sockAddr.port);
        }
        return null;
    }

    /**
     * This is a utility method
     * <p>
     * @return the current remote address or {@code null} if getRemoteSocketAddress() failed to make the address
     */
    public InetAddress getRemoteAddress() {
        final InetSocketAddress remoteAddr = (InetSocketAddress) getRemoteSocketAddress();
        return remoteAddr != null ? remoteAddr.getAddress() : null;
    }

    /**
     * This is a utility method
     * <p>
     * @return the current remote port
     * or -1 if getRemoteSocketAddress() failed to make the address
     */
    public int getRemotePort() {
        final InetSocketAddress remoteAddr = (InetSocketAddress) getRemoteSocketAddress();
        return remoteAddr != null ? remoteAddr.getPort() : -1;
    }

    @Deprecated @Override
    protected byte getTTL() throws SocketException {
        // The narrowing cast wraps values above 127 to negative bytes; for example 200 becomes
        // -56.
        return (byte) getTimeToLive();
    }

    @Deprecated @Override
    protected void setTTL(final byte value) throws SocketException {
        // Masking undoes the sign of the byte, so -56 is sent as 200 and the 0..255 range is kept.
        setTimeToLive(value & 0xFF);
    }

    @Override
    protected int getTimeToLive() throws SocketException {
        final VTunSocketApi.IntValue optVal = new VTunSocketApi.IntValue();
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getMultiCastTTL(sockFd, optVal, errno) < 0) {
            throw new SocketException("Failed to get multi-cast TTL: " + errno.getFormattedString());
        }

        return optVal.value;
    }

    @Override
    protected void setTimeToLive(final int value) throws SocketException {
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setMultiCastTTL(sockFd, value, errno) < 0) {
            throw new SocketException("Failed to set multi-cast TTL: " + errno.getFormattedString());
        }
    }

    @Override
    protected void join(InetAddress inetAddress) throws UnsupportedOperationException {
        // TODO: When implementing this make sure the IPv4/IPv6 argument is handled correctly
        throw new UnsupportedOperationException();
    }

    @Override
    protected void joinGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leave(InetAddress inetAddress) throws UnsupportedOperationException {
        // TODO: When implementing this make sure the IPv4/IPv6 argument is handled correctly
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leaveGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected int peek(InetAddress i) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Receive the datagram.
     * After method is completed:
     *  p.addr = the address of sender (IPv4 or IPv6 address)
     *  p.port = the port of sender
     *  p.data[] = data
     *  p.length = actual data length
     *
     * @param p: the pre-allocated packet which will be filled from the input coming to the socket (blocking call)
     * @param peek: if true we just look at the head packet of the queue without removing it from there.
     *
     * @throws IOException if receiving fails, the received length does not fit into an int
     * or the sender address can't be created
     * @throws SocketTimeoutException when the socket operation times out
     * @throws NullPointerException when packet is null
     * @throws NullPointerException when caller's packet buffer is not allocated
     */
    private void doRecv(final DatagramPacket p, boolean peek) throws IOException, NullPointerException, SocketTimeoutException {
        if (p == null) {
            throw new NullPointerException("DatagramPacket is null");
        }
        if (p.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null, expected pre-allocated buffer");
        }

        final VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // Both paths fill the caller's buffer and the sender address; peekData leaves the datagram
        // queued so the next receive returns it again.
        final long result = !peek ?
                VTunSocketApi.recvFrom(sockFd, p.getData(), sockAddr, errno) :
                VTunSocketApi.peekData(sockFd, p.getData(), sockAddr, errno);

        if (result < 0) {
            // 11 is EAGAIN: the receive timed out
            if (errno.errno == VTunSocketApi.EAGAIN) {
                throw new SocketTimeoutException();
            }
            throw new IOException("Failed to receive data: " + errno.getFormattedString());
        }

        // The native call returns a long; a length past Integer.MAX_VALUE can't be stored in
        // DatagramPacket.
        if (result > Integer.MAX_VALUE) {
            // The length returned by the native call does not fit into an int
            throw new IOException("Length of data read " + result + " is greater than max supported int value");
        }

        final InetAddress inetAddr;

        try {
            // An address with a length other than 4 or 16 bytes means the sender can't be
            // represented, so the packet is rejected rather than left without a source.
            inetAddr = InetAddress.getByAddress(sockAddr.addr);
        } catch(final UnknownHostException e) {
            throw new IOException("Failed to create address: " + sockAddr.addr.toString());
        }

        p.setAddress(inetAddr);
        p.setPort(sockAddr.port);
        // Length is set last, only after the address and port were accepted, so a failed receive
        // leaves the packet's previous length intact.
        p.setLength((int)result);
    }
    /**
     * Peeks the data, without sequence changing (the packet will still be next to read)
     * Other details are the same like receive()
     * @param p pre-allocated packet that will be filled with the peeked data and address
     *
     * @return the port of the sender
     */
    @Override
    protected int peekData(DatagramPacket p) throws IOException, NullPointerException, SocketTimeoutException {
        doRecv(p, true /* peek*/);
        return p.getPort();
    }

    /**
     * Receives the next UDP datagram arriving at the socket.
     *
     * The p.data buffer pre-allocated by the caller will be filled with the received data.
     * receive fills in the Internet Protocol (IP) address from which the packet was received
     * as well as the port number on the remote host.
     *
     * @throws IOException if receiving fails or the sender address can't be created
     * @throws SocketTimeoutException if socket operation timed out
     * @throws NullPointerException if p or p.data are null
     *
     * @param p pre-allocated packet that will be filled with received data and address
     */
    @Override
    public void receive(final DatagramPacket p) throws IOException, NullPointerException, SocketTimeoutException {
        doRecv(p, false);
    }

    @Override
    public void send(final DatagramPacket packet) throws IOException, NullPointerException {
        if (packet == null) {
            throw new NullPointerException("DatagramPacket is null");
        }
        if (packet.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null");
        }

        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // A packet with an address goes through sendTo; one without relies on the socket having
        // been connected earlier.
        if (packet.getAddress() != null) {
            //Packet with set destination address
            final byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            if (VTunSocketApi.sendTo(sockFd, data, packet.getAddress().getAddress(), packet.getPort(), errno) < 0) {
                throw new IOException("Failed to send data to " + packet.getAddress().toString() + ":" +
                        packet.getPort() + ": " + errno.getFormattedString());
            }
        } else {
            // The packet's own offset and length are handed to the native send together with the
            // whole buffer.
            if (VTunSocketApi.send(sockFd, packet.getData(), packet.getOffset(), packet.getLength(), errno) < 0) {
                throw new IOException("Failed to send data to connected address: " +
                        errno.getFormattedString());
            }
        }
    }

    /**
     * connects the socket to remote address
     *
     * @param address IP address
     * @param port the port to connect
     *
     * @throws SocketException if we have any socketing problems
     */
    @Override
    public void connect(final InetAddress address, final int port) throws SocketException {
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
        if (VTunSocketApi.connect(sockFd, address.getAddress(), port, errno) < 0) {
            throw new ConnectException("Failed to connect socket to " + address.toString() + ":" + port + ": " + errno.getFormattedString());
        }
    }

    @Override
    public void disconnect() {
        // The result and errors are discarded because disconnect can't throw.
        VTunSocketApi.disconnect(sockFd, null);
    }

    @Override
    public Object getOption(final int optID) throws SocketException {
        final VTunSocketApi.IntValue optVal = new VTunSocketApi.IntValue();
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketOption(sockFd, optID, optVal, errno) < 0) {
            throw new SocketException("Failed to get option ID " + optID + ": " + errno.getFormattedString());
        }

        // Every option is read as an int; boolean options are returned as Boolean values.
        if (optID == SocketOptions.SO_BROADCAST || optID == SocketOptions.SO_REUSEADDR) {
            return Boolean.valueOf(optVal.value != 0);
        }
        return new Integer(optVal.value);
    }

    /**
     * Sets the suggested value for socket option
     *
     * @param optID the option ID
     * @param o should be an Integer or a Boolean
     *
     * @throws SocketException if we have socket problems
     * @throws InvalidParameterException when o is neither an Integer nor a Boolean
     *
     */
    @Override
    public void setOption(final int optID, final Object o) throws SocketException, InvalidParameterException {
        // Integer values are accepted; a Boolean option value is passed as 1 or 0.
        final int value;
        if (o instanceof Integer) {
            value = (Integer) o;
        } else if (o instanceof Boolean) {
            value = ((Boolean) o) ? 1 : 0;
        } else {
            throw new InvalidParameterException();
        }

        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // Unboxing above is safe because the instanceof checks excluded null.
        if (VTunSocketApi.setSocketOption(sockFd, optID, value, errno) < 0) {
            throw new SocketException("Failed to set option ID " + optID + " to " + o + ": " +
                    errno.getFormattedString());
        }
    }

    /**
     * Returns the currently set socket tag
     *
     * @throws SocketException if the socket tag can't be read
     */
    public int getSocketTag() throws SocketException {
        final VTunSocketApi.IntValue tagVal = new VTunSocketApi.IntValue();
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketTag(sockFd, tagVal, errno) < 0) {
            throw new SocketException("Failed to get socket TAG: " + errno.getFormattedString());
        }

        return tagVal.value;
    }

    /**
     * Sets the new socket tag
     *
     * @throws SocketException if the socket tag can't be set
     */
    public void setSocketTag(int v) throws SocketException {
        final VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketTag(sockFd, v, errno) < 0) {
            throw new SocketException("Failed to set socket TAG to " + v + ": " +
                    errno.getFormattedString());
        }
    }

}
