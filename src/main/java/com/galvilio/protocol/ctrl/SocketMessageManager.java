package com.galvilio.protocol.ctrl;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.utilities.logger.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Exchanges control messages over a local (UNIX) socket at a filesystem path: messages are framed by
 * SerializableBase.serializeWithLength / deserializeWithLength. Received messages are passed to the
 * handler registered for their type.
 *
 * As a server it listens at the path and serves one peer at a time (a peer that goes away may
 * connect again); as a client it connects once, and reports a failed connect as a disconnect.
 * socketConnected(), socketDisconnected() and the handlers are called on the socket's thread.
 */
public abstract class SocketMessageManager {
    private static final String TAG = SocketMessageManager.class.getSimpleName();
    /**
     * Pause between client connect attempts.
     */
    private static final int CONNECT_RETRY_MS = 20;

    public enum LocalServerMode {
        /** Listen at the path (the path is created). */
        FilesystemPathServer,
        /** Connect to a socket listening at the path. */
        FilesystemPathClient
    }

    /** Handlers by message type. */
    private final Map<Integer, ProtocolMessageHandler> handlers = new HashMap<>();
    /** One-shot handlers for responses, by request id. */
    private final Map<Integer, ProtocolMessageHandler> responseHandlers = new HashMap<>();
    /**
     * Starts at 1 and counts up for each request sent with a response handler and no id of its
     * own.
     */
    private int nextRequestId = 1;

    private Connection connection = null;

    /** Called when a connection to the peer is established. */
    protected abstract void socketConnected();

    /** Called when the connection is lost, or (as a client) could not be made. */
    protected abstract void socketDisconnected();

    /**
     * (Re)starts the socket at the given path. In server mode the path is listening when this
     * returns; in client mode the connection is made before this returns (a failed connect is
     * also reported by socketDisconnected()).
     *
     * @return True if listening / connected.
     */
    public boolean start(final String path, final LocalServerMode mode) {
        return start(path, mode, 0);
    }

    /**
     * As start(path, mode), but in client mode the connect is retried for up to connectTimeoutMs
     * (the peer may not listen yet).
     */
    public boolean start(final String path, final LocalServerMode mode, final int connectTimeoutMs) {
        // The previous connection is closed first, with no callback, so at most one exists.
        stop();

        final Connection c = new Connection(path, mode);
        final LocalSocket connected;
        if (mode == LocalServerMode.FilesystemPathServer) {
            if (!c.listen()) {
                return false;
            }
            connected = null;
        } else {
            // Runs on the caller's thread, so start blocks for up to connectTimeoutMs.
            connected = connect(path, connectTimeoutMs);
            if (connected == null) {
                socketDisconnected();
                return false;
            }
        }
        // Published only after listen or connect succeeded; on failure the field stays null, as
        // stop left it.
        synchronized (this) {
            connection = c;
        }
        c.startWith(connected);
        return true;
    }

    private static LocalSocket connect(final String path, final int connectTimeoutMs) {
        // The deadline is fixed once: with 0 there is exactly one attempt; with 100 about five, 20
        // ms apart.
        final long deadline = System.currentTimeMillis() + connectTimeoutMs;
        while (true) {
            // A new socket each attempt, as a failed one has been closed.
            final LocalSocket s = new LocalSocket();
            try {
                s.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                return s;
            } catch (IOException e) {
                closeQuietly(s);
                if (System.currentTimeMillis() >= deadline) {
                    Logger.d(TAG, "Cannot connect to " + path + ": " + e);
                    return null;
                }
            }
            try {
                Thread.sleep(CONNECT_RETRY_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the retries as a timeout would.
                return null;
            }
        }
    }

    /**
     * Closes the socket; no callback follows.
     */
    public void stop() {
        final Connection c;
        synchronized (this) {
            // Taken and cleared under the lock, so a concurrent send sees either the old
            // connection or none.
            c = connection;
            connection = null;
        }
        if (c != null) {
            c.close();
        }
    }

    public synchronized boolean isConnected() {
        // out is null until a peer is attached, so a server with no peer reports false.
        return connection != null && connection.out != null;
    }

    public synchronized void setHandler(final ProtocolMessageHandler handler) {
        // One handler per type; a later one replaces the earlier.
        handlers.put(handler.getType(), handler);
    }

    public synchronized void removeHandler(final ProtocolMessageHandler handler) {
        // Only the same instance is removed, so removing a handler already replaced keeps its
        // replacement.
        if (handlers.get(handler.getType()) == handler) {
            handlers.remove(handler.getType());
        }
    }

    /**
     * Sends a message to the peer; a response goes to the handler for its type.
     *
     * @return True if the message was written.
     */
    public boolean send(final Message msg) {
        return send(msg, null);
    }

    /**
     * Sends a message to the peer.
     *
     * @param msg The message; its defined values are set and it is validated before it is sent.
     * @param responseHandler If not null (msg must be a Request), it receives the response that
     *                        carries the request's id, instead of the handler for its type.
     * @return True if the message was written.
     */
    public boolean send(final Message msg, final ProtocolMessageHandler responseHandler) {
        final Connection c;
        synchronized (this) {
            c = connection;
            // Id and response handler are set under one lock so ids don't repeat. The entry is
            // made before the write and stays if the write fails; a reused id replaces the earlier
            // entry.
            if (responseHandler != null && msg instanceof Request) {
                final Request req = (Request) msg;
                if (!req.hasRequestId()) {
                    req.setRequestId(nextRequestId++);
                }
                responseHandlers.put(req.getRequestId(), responseHandler);
            }
        }
        if (c == null) {
            Logger.d(TAG, "Not connected, cannot send " + msg.getClass().getSimpleName());
            return false;
        }
        // Written outside the manager's lock; the connection's own lock keeps frames from
        // different threads apart.
        return c.write(msg);
    }

    private void dispatch(final Message baseMsg) {
        ProtocolMessageHandler handler = null;

        synchronized (this) {
            // Only updates are matched by request id; a response handler is removed on use, so it
            // gets one message.
            if (baseMsg.getIsUpdate()) {
                final Update upd = new Update();
                try {
                    upd.deserializeFromBase(baseMsg);
                    if (upd.hasRequestId()) {
                        handler = responseHandlers.remove(upd.getRequestId());
                    }
                } catch (CodecException e) {
                    // Not readable as an update; it goes to the handler for its type.
                }
            }
            if (handler == null && baseMsg.hasType()) {
                handler = handlers.get(baseMsg.getType());
            }
        }

        if (handler == null) {
            Logger.v(TAG, "No handler for message type " + baseMsg.getType());
            return;
        }

        // Called outside the lock, so a slow handler doesn't block senders on other threads.
        try {
            handler.handle(baseMsg);
        } catch (CodecException e) {
            // A message the handler can't read is logged and dropped; reading goes on.
            Logger.e(TAG, "Invalid message of type " + baseMsg.getType() + ": " + e.getErrorCode());
        }
    }

    /**
     * The socket of one start(): its thread accepts (as a server), then reads messages.
     */
    private class Connection extends Thread {
        private final String path;
        private final LocalServerMode mode;
        private LocalSocket listenSocket = null;
        private LocalServerSocket server = null;
        private LocalSocket socket = null;
        private InputStream clientIn = null;
        /**
         * Volatile because isConnected reads it under the manager's lock, not this one.
         */
        private volatile OutputStream out = null;
        /**
         * Volatile because the loops read it without a lock.
         */
        private volatile boolean closed = false;

        Connection(final String path, final LocalServerMode mode) {
            super("SocketMessageManager");
            this.path = path;
            this.mode = mode;
        }

        boolean listen() {
            try {
                final File f = new File(path);
                // A stale socket file from an earlier run would make bind() fail.
                if (f.exists() && !f.delete()) {
                    Logger.e(TAG, "Cannot remove " + path);
                }
                listenSocket = new LocalSocket();
                listenSocket.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                // Built on the descriptor of the bound socket; this runs on the caller's thread,
                // so the path is listening when start returns.
                server = new LocalServerSocket(listenSocket.getFileDescriptor());
                return true;
            } catch (IOException e) {
                Logger.e(TAG, "Cannot listen at " + path + ": " + e);
                closeQuietly(listenSocket);
                listenSocket = null;
                return false;
            }
        }

        /** Starts the thread; in client mode the connected socket can be written to at once. */
        void startWith(final LocalSocket connected) {
            // Done before the thread starts, so out is set and sends work as soon as start
            // returns.
            clientIn = (connected != null) ? attach(connected) : null;
            start();
        }

        @Override
        public void run() {
            // A client serves its one connection and the thread ends; there is no reconnect.
            if (mode == LocalServerMode.FilesystemPathClient) {
                if (clientIn != null) {
                    serve(clientIn);
                }
                return;
            }

            while (!closed) {
                final LocalSocket s;
                try {
                    // Blocks until a peer connects; close() ends it with an exception, and closed
                    // keeps that from being logged.
                    s = server.accept();
                } catch (IOException e) {
                    if (!closed) {
                        Logger.e(TAG, "Accept failed at " + path + ": " + e);
                    }
                    return;
                }
                final InputStream in = attach(s);
                if (in != null) {
                    serve(in);
                }
            }
        }

        /** Makes a connected socket the current one; returns its input, or null. */
        private synchronized InputStream attach(final LocalSocket s) {
            // Checked under the lock close() sets it under, so a socket accepted after close is
            // not kept.
            if (closed) {
                closeQuietly(s);
                return null;
            }
            try {
                final InputStream in = s.getInputStream();
                out = new BufferedOutputStream(s.getOutputStream());
                socket = s;
                return in;
            } catch (IOException e) {
                closeQuietly(s);
                return null;
            }
        }

        /** Reads messages from the current socket until it closes. */
        private void serve(final InputStream in) {
            // On the connection's thread and after out is set, so the callback can already send.
            socketConnected();

            while (!closed) {
                final Message msg = new Message();
                try {
                    msg.deserializeWithLength(in);
                } catch (CodecException e) {
                    // The frame was read whole; only its content is bad, so the stream stays usable.
                    Logger.e(TAG, "Received an invalid message: " + e.getErrorCode());
                    continue;
                } catch (IOException e) {
                    // Any read error, end of stream included, ends this peer.
                    break;
                }
                dispatch(msg);
            }

            final LocalSocket s;
            // out is cleared before the socket closes, so write sees null rather than a closed
            // stream.
            synchronized (this) {
                s = socket;
                out = null;
                socket = null;
            }
            closeQuietly(s);

            // After close(), closed is set, so no disconnect callback follows.
            if (!closed) {
                socketDisconnected();
            }
        }

        /**
         * Synchronized with attach, serve and close, so out can't change mid-write and frames
         * don't interleave.
         */
        synchronized boolean write(final Message msg) {
            if (out == null) {
                Logger.d(TAG, "Not connected, cannot send " + msg.getClass().getSimpleName());
                return false;
            }
            try {
                msg.serializeWithLength(out);
                return true;
            } catch (CodecException e) {
                Logger.e(TAG, "Cannot serialize " + msg.getClass().getSimpleName() + ": " + e.getErrorCode());
            } catch (IOException e) {
                Logger.e(TAG, "Cannot send " + msg.getClass().getSimpleName() + ": " + e);
            }
            return false;
        }

        void close() {
            final LocalSocket s;
            synchronized (this) {
                // Set first under the lock, so attach refuses any socket arriving later.
                closed = true;
                s = socket;
                out = null;
            }
            // Closing the socket ends the reading thread's blocked read.
            closeQuietly(s);
            // server is set only in server mode; closing it ends accept, and the socket file at
            // the path is removed.
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e) {
                    // Closing anyway.
                }
                closeQuietly(listenSocket);
                new File(path).delete();
            }
        }
    }

    private static void closeQuietly(final LocalSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // Closing anyway.
            }
        }
    }
}
