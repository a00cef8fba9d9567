// Stand-in for the native MAS client engine of com.galvilio (not in the tree): the thread checks
// that its configuration encodes, then reports that no engine is available.
package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The thread the MAS client runs in. runnerFailed() is called from this thread when the client
 * ends with an error (-3 means recoverable).
 */
public abstract class MasClientThread extends Thread {
    private static final String TAG = MasClientThread.class.getName();

    /** ErrorCode.NotAvailable: there is no MAS client engine in this build. */
    private static final int ERROR_NOT_AVAILABLE = -11;

    private final Context context;
    private byte[] config = null;

    public MasClientThread(Context context) {
        super("MasClientThread");
        this.context = context;
    }

    /**
     * Starts the client with the given configuration.
     *
     * @throws CodecException If the configuration is not valid.
     */
    public void start(MasClientStandAloneConfig standAloneConfig) throws CodecException, IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        standAloneConfig.serializeData(out);
        config = out.toByteArray();
        start();
    }

    @Override
    public void run() {
        Logger.e(TAG, "No MAS client engine available (" + config.length + " bytes of configuration)");
        runnerFailed(ERROR_NOT_AVAILABLE);
    }

    public abstract void runnerFailed(int errorCode);
}
