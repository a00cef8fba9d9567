package com.galvilio.mas.sdk.networkTest;

import android.content.Context;

import com.galvilio.mas.sdk.internal.MasNetworkTestCore;

/**
 * A network test run by the MAS client. A host subclasses it, calls startNetworkTest() and gets
 * the result in networkTestComplete() or an Error in networkTestFailed().
 */
public abstract class MasNetworkTest extends MasNetworkTestCore {
    /**
     * Why a test failed.
     */
    public enum Error {
        /** There is no network the test could use. */
        NoNetworkConnection,
        /** The MAS client could not be reached, or answered wrongly. */
        ServiceCommunicationError,
        /** Any other failure. */
        InternalError
    }

    /**
     * Protected because the class is abstract and meant to be subclassed; the context is passed
     * unchanged to MasNetworkTestCore.
     */
    protected MasNetworkTest(Context context) {
        super(context);
    }
}
