// Stand-in for the native SocketUtils library of com.galvilio (not in the tree): file descriptors
// are read in Java; binding a socket fd to a network by netId is not available and reports ENOSYS.
package com.galvilio.socket;

import android.content.Context;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * Low-level socket helpers.
 */
public class SocketUtils {
    /** errno "function not implemented", returned by the calls this stand-in can't do. */
    private static final int ENOSYS = 38;

    /** Nothing to load: this stand-in has no native part. */
    public static void loadLibraries(Context context) {
    }

    /**
     * @return The number of the file descriptor, or -1 if it is null, closed or unreadable.
     */
    public static int getFileDescriptor(FileDescriptor fd) {
        if (fd == null) {
            return -1;
        }
        try {
            final Field f = FileDescriptor.class.getDeclaredField("descriptor");
            f.setAccessible(true);
            return f.getInt(fd);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Binds a socket to a network (Android below 6.0).
     * @return 0 on success, else an errno.
     */
    public static int bindSocketFd(int socketFd, int netId) {
        return ENOSYS;
    }

    /**
     * Sets the network of a socket.
     * @return 0 on success, else an errno.
     */
    public static int setNetworkForSocket(int netId, int socketFd) {
        return ENOSYS;
    }
}
