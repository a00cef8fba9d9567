/*
 * Binds to the MAS service, registers a callback for connectivity changes, and blocks the calling
 * thread until the service reports one of a given list of connectivity states, then unbinds. The
 * connection and the callback both call notifyAll on the shared masLock monitor, and the waiting
 * thread rechecks the state after each wake-up. If no service handle is present after the first
 * wait of up to five seconds, or the handle is later lost, waiting ends without error.
 */
package com.galvilio.mas.sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A class that connects to the MAS service and waits for the service to reach a desired connection state
 */
public class MasConnStateWatcher {
    private static final String TAG = MasConnStateWatcher.class.getName();

    private final Context context;
    /**
     * Seconds: internalWait multiplies by 1000, so 5 gives a 5000 ms wait.
     */
    private static final int MAS_SERVICE_TIMEOUT = 5;
    /**
     * Guarded by masLock, and set only after the callback has been registered. A null value tells
     * internalWait to stop waiting.
     */
    private IMasService masService;
    private Object masLock = new Object();

    private ServiceConnection masServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            Logger.d(TAG, "MasService connected");
            synchronized (masLock) {
                masService = IMasService.Stub.asInterface(iBinder);
                try {
                    // If registration fails, the handle is cleared and no waiter is notified, so
                    // the first wait in internalWait runs to its timeout and then finds no
                    // service.
                    masService.registerCallback(masServiceCallback);
                } catch (final Exception e) {
                    e.printStackTrace();
                    masService = null;
                    return;
                }
                masLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            Logger.d(TAG, "MasService disconnected");
            synchronized (masLock) {
                masService = null;
                masLock.notifyAll();
            }
        }
    };

    /**
     * Each update only wakes waiters and does not store the new state, so internalWait queries the
     * service again after waking.
     */
    IMasServiceCallback masServiceCallback = new IMasServiceCallback.Stub() {
        @Override
        public void masConnectivityStateUpdated(final MasServiceConnectivityState msCs) {
            Logger.d(TAG, "MasServiceConnectivityState changed to: " + msCs);
            synchronized (masLock) {
                masLock.notifyAll();
            }
        }

        @Override
        public void masServiceStateUpdated(final MasServiceState masServiceState) {
            // Only connectivity state changes are of interest here
        }
    };

    public MasConnStateWatcher(final Context context) {
        this.context = context;
    }

    /**
     * Interruption or remote failure surfaces as an IOException that carries only the message.
     */
    public void waitIOE(final List<MasServiceConnectivityState> connState) throws IOException {
        try {
            wait(connState);
        } catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void wait(final List<MasServiceConnectivityState> connState) throws InterruptedException {

        final Intent intent = new Intent();
        intent.setClass(context, MasService.class);
        // With flags of 0 the service is not created automatically. If it isn't running,
        // onServiceConnected may never run and the first wait times out.
        context.bindService(intent, masServiceConnection, 0);

        try {
            internalWait(connState);
        } catch (InterruptedException e) {
            throw e;
        } finally {
            // This runs on success, interruption and remote failure alike, so every call of wait
            // makes and releases its own binding.
            context.unbindService(masServiceConnection);
            synchronized (masLock) {
                masService = null;
            }
        }
    }

    private void internalWait(final List<MasServiceConnectivityState> connState) throws InterruptedException {
        // give the service some time to connect after bindService
        synchronized (masLock) {
            // If the service connected before this check, no wait happens. Otherwise this waits up
            // to 5000 ms and continues even if the timeout passed without a connection.
            if (masService == null) {
                try {
                    masLock.wait(MAS_SERVICE_TIMEOUT * 1000);
                } catch (InterruptedException e) {
                    Logger.d(TAG, "Stop waiting for MasService, interrupted");
                    throw new InterruptedException("Interrupted waiting for MasService connection");
                }
            }
        }

        while (true) {
            synchronized (masLock) {
                if (masService != null) {
                    try {
                        final MasServiceConnectivityState curState = masService.getMasServiceConnectivityState();
                        // An empty list never matches, so with a live connection the loop waits
                        // until a disconnect or an interrupt.
                        for (final MasServiceConnectivityState cs : connState) {
                            if (curState.equals(cs)) {
                                Logger.d(TAG, "Done waiting for MAS, connection state: " + cs.toString());
                                return;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // A remote failure is reported as an InterruptedException, so waitIOE also
                        // turns it into an IOException.
                        throw new InterruptedException("Connection to MasService failed");
                    }
                } else {
                    Logger.d(TAG, "Not waiting for MAS, no MasService connection");
                    return;
                }

                try {
                    // This wait has no timeout, so the loop rechecks only after a notifyAll.
                    masLock.wait();
                } catch (InterruptedException e) {
                    Logger.d(TAG, "Done waiting for MAS, interrupted");
                    throw new InterruptedException("Interrupted waiting for desired MAS connection state");
                }
            }
        }
    }
}
