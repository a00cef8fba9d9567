package com.galvilio.dns;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.utilities.logger.Logger;

/**
 * Loads the native DNS library the virtual sockets use.
 */
public class DnsApi {
    private static final String TAG = DnsApi.class.getName();

    /**
     * ReLinker's progress messages go to Logger at debug level under this class's tag.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public void log(String message) {
            Logger.d(TAG, message);
        }
    });

    /**
     * Synchronized so concurrent callers never load the library at the same time. ReLinker maps
     * "DnsApi" to the platform file name.
     */
    public static synchronized void loadLibraries(Context context) {
        reLinker.loadLibrary(context, "DnsApi");
    }
}
