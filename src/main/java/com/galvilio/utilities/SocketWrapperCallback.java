package com.galvilio.utilities;

/**
 * The receiver a SocketWrapper implementation reports to.
 */
public interface SocketWrapperCallback {
}
