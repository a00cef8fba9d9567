// Test fixture: Robolectric has no local (UNIX) sockets (LocalSocketImpl fails with "socket not
// created"), so this shadow carries android.net.LocalSocket / LocalServerSocket over the JVM's own
// UNIX-domain socket channels. Robolectric's data paths are longer than a UNIX socket path may be,
// so each path stands for a short one in the temp directory.
package com.galvilio;

import android.net.LocalSocketAddress;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "android.net.LocalSocketImpl")
public class ShadowLocalSocketImpl {
    /** Bound (listening) sockets by the descriptor LocalSocket hands to LocalServerSocket. */
    private static final Map<FileDescriptor, ServerSocketChannel> servers = new ConcurrentHashMap<>();

    /**
     * The same endpoint name always gives the same path under java.io.tmpdir, so bind and connect
     * on one name meet. Names with equal hashCodes share a socket file.
     */
    private static UnixDomainSocketAddress address(LocalSocketAddress endpoint) {
        return UnixDomainSocketAddress.of(new File(System.getProperty("java.io.tmpdir"),
                "ls-" + Integer.toHexString(endpoint.getName().hashCode())).getPath());
    }

    private ServerSocketChannel server;
    private SocketChannel channel;
    /**
     * Key into servers for the bound socket. FileDescriptor does not override equals, so a lookup
     * only finds the very object bind ran with.
     */
    private FileDescriptor fd = new FileDescriptor();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void __constructor__(FileDescriptor fd) {
        this.fd = fd;
        // LocalServerSocket builds its impl from the bound socket's descriptor. This picks up the
        // channel bind registered under it, and is null for any other descriptor.
        this.server = servers.get(fd);
    }

    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void bind(LocalSocketAddress endpoint) throws IOException {
        final UnixDomainSocketAddress address = address(endpoint);
        // A socket file left by an earlier run or test would make bind fail with the address in
        // use.
        Files.deleteIfExists(address.getPath());
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(address);
        servers.put(fd, server);
    }

    @Implementation
    protected void listen(int backlog) throws IOException {
        // After bind the channel already listens, so this only checks that bind ran. The backlog
        // is not used.
        if (server == null) {
            throw new IOException("not bound");
        }
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException {
        final SocketChannel c = server.accept();
        ((ShadowLocalSocketImpl) Shadow.extract(accepted)).channel = c;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
        // The timeout is not used: open connects in blocking mode, and fails at once if nothing
        // listens on the path.
        channel = SocketChannel.open(address(endpoint));
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return fd;
    }

    @Implementation
    protected LocalSocketAddress getSockAddress() {
        return null;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        // The stream keeps the channel present now; a later connect or accept does not reach it.
        final SocketChannel c = channel;
        return new InputStream() {
            @Override
            public int read() throws IOException {
                final byte[] b = new byte[1];
                // Masked to 0..255, so a 0xFF byte is not read as end of stream (-1).
                return read(b, 0, 1) < 0 ? -1 : (b[0] & 0xFF);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return c.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        final SocketChannel c = channel;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                final ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                // A single write may take only part of the buffer, so this loops until every byte
                // is sent.
                while (buf.hasRemaining()) {
                    c.write(buf);
                }
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            // Unregistered before closing, so an impl built from this descriptor afterwards finds
            // no closed channel.
            servers.remove(fd);
            server.close();
        }
    }
}
