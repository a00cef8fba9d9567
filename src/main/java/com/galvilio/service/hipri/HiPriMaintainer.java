package com.galvilio.service.hipri;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

/**
 * Main entity in HiPri maintenance solution.
 * It spawns locks and maintains hiPri connection(s) based on counts of locks output.
 */
public class HiPriMaintainer {
    private static final String TAG = HiPriMaintainer.class.getName();

    private final HiPriServiceConnection serviceConn1;
    private final HiPriServiceConnection serviceConn2;
    private final ConnectivityManager osConMgr;
    private final ConnectivityManager.NetworkCallback networkRequestCb;
    private final NetworkRequest networkRequest;
    private final TaskSchedulerAndroid taskScheduler;

    /**
     * One shared message is sent to both services whenever they connect.
     */
    private final Message startMsg = Message.obtain(null, HiPriServiceBase.MSG_START, 0, 0);

    private int refCount = 0;
    private boolean active = false;
    private long scheduledStopTime;
    private ScheduledRunnable hiPriDereffer;
    private ServiceWorker serviceWorker;

    /**
     * Constructor
     * @param context Context used to perform various operation.
     */
    public HiPriMaintainer(final Context context) {
        serviceConn1 = new HiPriServiceConnection(context, "HiPriService1", HiPriService1.class);
        serviceConn2 = new HiPriServiceConnection(context, "HiPriService2", HiPriService2.class);

        osConMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Below API 21, two bound services keep HiPri alive by repeatedly calling
        // startUsingNetworkFeature; from API 21 on, holding a cellular internet NetworkRequest
        // does the same job.
        if (Build.VERSION.SDK_INT < 21) {
            networkRequestCb = null;
            networkRequest = null;
        } else {
            // The request only has to be held, no callbacks are needed
            networkRequestCb = new ConnectivityManager.NetworkCallback() {
            };

            final NetworkRequest.Builder nrBuilder = new NetworkRequest.Builder();

            nrBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            nrBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            networkRequest = nrBuilder.build();
        }

        taskScheduler = new TaskSchedulerAndroid(context);
    }

    /**
     * Override finalize to cleanup anyway
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

    /**
     * Checks if the maintainer is active.
     * By active we mean either keeping the HiPri connection(s) open,
     * or that there is a counter, that indicates that those connections should be kept open.
     * @return True if the maintainer is still active.
     *         False is the maintainer is not actively ensuring that HiPri connections are maintained.
     */
    public synchronized boolean isActive() {
        return active;
    }

    /**
     * Creates new "lock", used to indicate that HiPri connection is needed.
     * @return New HiPriLock object
     */
    public HiPriLock createHiPriLock() {
        return new HiPriLock(this);
    }

    /**
     * Starts HiPri maintainer.
     * This should be called inside synchronized block.
     */
    private void start() {
        // Callers hold the maintainer lock; ref calls this only when the count goes from 0 to 1.
        if (active) {
            return;
        }

        active = true;

        if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Starting HiPriMaintainer services");
            serviceConn1.start();
            serviceConn2.start();
        } else {
            Logger.d(TAG, "Starting HiPriMaintainer in API 21+ mode");
            osConMgr.requestNetwork(networkRequest, networkRequestCb);
        }

        taskScheduler.start();
        serviceWorker = new ServiceWorker(taskScheduler);

        serviceWorker.start();

        // Delayed releases run deref on the worker thread, which takes the maintainer lock again.
        hiPriDereffer = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                deref();
            }
        };
    }

    /**
     * Stops HiPri maintainer.
     * This should be called inside synchronized block.
     */
    private void stop() {
        if (!active) {
            return;
        }

        active = false;

        // The dereffer is cancelled before the worker is shut down, so no delayed deref runs on a
        // stopped worker.
        hiPriDereffer.cancel();
        hiPriDereffer = null;

        serviceWorker.shutdown();

        try {
            // stop can be reached from deref running on the worker itself; the worker must not
            // join itself in that case.
            if (Thread.currentThread() != serviceWorker) {
                serviceWorker.join();
            }
        } catch (final InterruptedException e) {
            //It's safe to ignore it, since we will no longer use this worker
        }

        serviceWorker = null;

        taskScheduler.stop();


        if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Stopping HiPriMaintainer services");
            serviceConn1.stop();
            serviceConn2.stop();
        } else {
            Logger.d(TAG, "Stopping HiPriMaintainer in API 21+ mode");
            try {
                osConMgr.unregisterNetworkCallback(networkRequestCb);
            } catch (final IllegalArgumentException e) {
                // Ignore, it's already unregistered.
            }
        }
    }

    /**
     * References the lock. Called when it's acquired.
     */
    protected synchronized void ref() {
        // A count at or below zero is reset to 1, so an extra deref earlier cannot keep the
        // maintainer stopped.
        if (refCount <= 0) {
            refCount = 1;
            start();
        } else {
            refCount++;
        }
    }

    /**
     * Dereferences the lock. Called when it's released.
     */
    protected synchronized void deref() {
        refCount--;

        if (refCount <= 0) {
            refCount = 0;
            stop();
        }
    }

    /**
     * Releases the connection after a delay.
     * @param delay Delay before the connection is released, in ms.
     */
    protected synchronized void derefAfter(final long delay) {
        final long stopTime = System.currentTimeMillis() + delay;

        // Does nothing when nothing is referenced; this also skips the dereffer, which is null
        // while the maintainer is inactive.
        if (refCount <= 0) {
            return;
        }

        // Computed before the early return check and compared with the last scheduled stop time.
        final boolean newStopTimeIsLater = stopTime > scheduledStopTime;

        //Only one delayed dereference is kept scheduled, so if one is already there,
        //this reference is dropped right away and the scheduled one is moved
        //only if the new stop time is later.
        if (hiPriDereffer.isScheduled()) {
            // A pending delayed deref already stands for one reference, so this caller's reference
            // is dropped now. For example, with a 5 s release pending, releaseAfter(2000) drops
            // its reference and leaves the 5 s schedule as it is.
            refCount--;

            if (!newStopTimeIsLater) {
                return;
            }
        }

        hiPriDereffer.cancel();
        hiPriDereffer.schedule(delay, true);

        scheduledStopTime = stopTime;
    }

    /**
     * Helper class used to create, maintain and stop the HiPri service connections.
     */
    private class HiPriServiceConnection implements ServiceConnection {
        private final Context context;
        private final String info;
        private final Intent intent;
        private boolean started = false;
        private IBinder binder = null;

        /**
         * Constructor
         * @param context Context used to start/stop the services.
         * @param info Information to be printed in the log.
         * @param serviceClass Class inheriting from HiPriServiceBase to be used.
         */
        public HiPriServiceConnection(final Context context, final String info, final Class serviceClass) {
            this.context = context;
            this.info = info;

            intent = new Intent(context, serviceClass);
        }

        /**
         * Starts the service connection, if not started already.
         */
        public void start() {
            if (started) {
                return;
            }

            started = true;

            Logger.d(TAG, "Starting HiPriServiceConnection: " + info);

            // A binder that is already connected is reused instead of being bound again.
            if (binder == null) {
                Logger.d(TAG, "Binding HiPriServiceConnection: " + info);
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        }

        /**
         * Stops the service connection, if previously started.
         */
        public void stop() {
            if (!started) {
                return;
            }

            started = false;

            Logger.d(TAG, "Stopping HiPriServiceConnection: " + info);

            // unbindService runs for every bind made by start, even one whose connection has not
            // arrived yet or has been lost.
            Logger.d(TAG, "Unbinding HiPriServiceConnection: " + info);

            try {
                context.unbindService(this);
            } catch (final Exception e) {
                Logger.d(TAG, "Unbinding exception HiPriServiceConnection: " + info);
                e.printStackTrace();
            }

            binder = null;
        }

        /**
         * Checks if the service connection is started.
         * @return True if it's started (even if the service is not actually bound at the moment)
         */
        public boolean isStarted() {
            return started;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            Logger.d(TAG, "Connected to service: " + info);

            binder = service;
            final Messenger serviceMessenger = new Messenger(service);

            try {
                serviceMessenger.send(startMsg);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            Logger.d(TAG, "Disconnected from service: " + info);

            binder = null;
        }
    }
}
