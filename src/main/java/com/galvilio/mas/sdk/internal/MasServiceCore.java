package com.galvilio.mas.sdk.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.galvilio.licensing.LicensingCheckin;
import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.IMasServiceQuality;
import com.galvilio.mas.sdk.IMasServiceQualityCallback;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkType;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskScheduler;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.util.Map;

/**
 * This class holds the core MasService functionality
 */
public class MasServiceCore extends Service {

    private static final String TAG = MasServiceCore.class.getName();

    /**
     * Package.toString() gives more than the bare package name, so senders must use this constant
     * rather than build the key string themselves.
     */
    protected static final String MAS_CONFIG_EXTRA_KEY = MasServiceCore.class.getPackage() + ".MAS_CONFIG";

    private static final String MAS_CONFIG_FILE = "MasClientConfig";
    private static final String CHECKIN_PARAMS_NAME = "masSDKcheckinParams";

    private MasClientController clientController;

    private ServiceWorker serviceWorker;
    private TaskScheduler taskScheduler;
    private LicensingCheckin checkin;

    private final RemoteCallbackList<IMasServiceCallback> serviceCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IMasServiceQualityCallback> qualityCallbacks = new RemoteCallbackList<>();

    private MasConfig serviceMasConfig = null;

    private boolean isRunning = false;

    /**
     * Callback invoked when a client binds to this service
     * @param intent An intent used to bind to the service (for example to get additional info)
     *
     * @return An implementation of the <i>IMasService</i> that can be used to interact with MAS
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind() called");

        startRunning();

        return serviceBinder;
    }

    /**
     * Callback invoked by the system when the service is created
     */
    @Override
    public void onCreate() {
        Logger.setIsRelease(true);
        Logger.d(getClass().getName(), TAG + " created");

        taskScheduler = new TaskSchedulerAndroid(this);
        taskScheduler.start();

        serviceWorker = new ServiceWorker(taskScheduler);
        serviceWorker.start();

        // If the licensing checkin cannot be set up, onCreate throws, so the service is never
        // created.
        try {
            String checkinParamsString = LicensingCheckin.getCheckinParams(CHECKIN_PARAMS_NAME);
            checkin = new LicensingCheckin("com.galvilio.mas.sdk", "1.0", checkinParamsString, this, serviceWorker);
        } catch (NullPointerException | SecurityException | InvalidParameterException e) {
            // Verification failed, throw IllegalStateException to prevent creation of service
            throw new IllegalStateException("Resources could not be verified");
        }

        // The libraries are loaded in onCreate, so they are present before any bind or start
        // command reaches startRunning.
        VTunSocketApi.loadLibraries(this);
        QNS.loadLibraries(this);
        SocketUtils.loadLibraries(this);

        clientController = new MasClientController(this, serviceWorker) {
            @Override
            public synchronized void masServiceStateUpdated(MasServiceState serviceState) {

                // beginBroadcast and finishBroadcast must always be paired, and RemoteCallbackList
                // does not allow a second broadcast to start while one is open. Both state methods
                // are synchronized on the controller, so state and connectivity broadcasts on
                // serviceCallbacks run one at a time.
                int nCallbacks = serviceCallbacks.beginBroadcast();
                for (int index=nCallbacks; index>0; index--) {
                    try {
                        serviceCallbacks.getBroadcastItem(index-1).masServiceStateUpdated(serviceState);
                    } catch (RemoteException e) {
                        // That should normally not happen, but that's ok. A client app probably died
                        // and failed to unregister itself (or something like that)
                    }
                }

                serviceCallbacks.finishBroadcast();
            }

            @Override
            public synchronized void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) {

                int nCallbacks = serviceCallbacks.beginBroadcast();
                for (int index=nCallbacks; index>0; index--) {
                    try {
                        serviceCallbacks.getBroadcastItem(index-1)
                                        .masConnectivityStateUpdated(connectivityState);
                    } catch (RemoteException e) {
                        // That should normally not happen, but that's ok. A client app probably died
                        // and failed to unregister itself (or something like that)
                    }
                }

                serviceCallbacks.finishBroadcast();
            }

            /** This will be called for one or more interface types */
            @Override
            public void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities) {
                // The changed types are copied into an array once, so every client is sent the
                // same set, in the same order.
                InterfaceType[] changedTypes = changedQualities.keySet()
                        .toArray(new InterfaceType[changedQualities.size()]);

                int nCallbacks = qualityCallbacks.beginBroadcast();
                for (int index = nCallbacks; index > 0; index--) {
                    try {
                        // The type loop sits inside the try. A RemoteException from one client
                        // skips that client's remaining types, and the broadcast moves on to the
                        // next client.
                        for (InterfaceType t : changedTypes) {
                            IfaceQuality q = changedQualities.get(t);

                            qualityCallbacks.getBroadcastItem(index - 1).masQualityUpdated(t.toNetworkType(), q.metrics, q.score);
                        }
                    } catch (RemoteException e) {
                        // That should normally not happen, but that's ok. A client app probably died
                        // and failed to unregister itself (or something like that)
                    }
                }

                qualityCallbacks.finishBroadcast();
            }

            /** This will be called if the seamless state of "is replicating" changes */
            @Override
            public void masSeamlessReplicatingUpdated(boolean isReplicating) {
                int nCallbacks = qualityCallbacks.beginBroadcast();
                for (int index = nCallbacks; index > 0; index--) {
                    try {
                        qualityCallbacks.getBroadcastItem(index - 1).masSeamlessIsReplicatingUpdated(isReplicating);
                    } catch (RemoteException e) {
                        // That should normally not happen, but that's ok. A client app probably died
                        // and failed to unregister itself (or something like that)
                    }
                }

                qualityCallbacks.finishBroadcast();
            }

            /**
             * This will be called if the seamless selected interface changes
             *
             * @param selectedIface The newly selected network type, or null if no interface is selected
             */
            @Override
            public void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) {
                // A null interface reaches clients as a null NetworkType, meaning no interface is
                // selected.
                NetworkType nt = null;

                if (selectedIface != null) {
                    nt = selectedIface.toNetworkType();
                }

                int nCallbacks = qualityCallbacks.beginBroadcast();
                for (int index = nCallbacks; index > 0; index--) {
                    try {
                        qualityCallbacks.getBroadcastItem(index - 1).masSeamlessSelectedNetworkUpdated(nt);
                    } catch (RemoteException e) {
                        // That should normally not happen, but that's ok. A client app probably died
                        // and failed to unregister itself (or something like that)
                    }
                }

                qualityCallbacks.finishBroadcast();
            }
        };
    }

    /**
     * Callback invoked by the system for each call to <i>startService()</i>, after <i>onCreate()</i>
     *
     * @param intent An intent used to start the service; may carry a <i>MasConfig</i> extra
     * @param flags Additional Intent flags
     * @param startId Unique ID for this service request
     *
     * @return Always <i>START_STICKY</i>
     *
     * @throws IllegalStateException If the client controller could not be started
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) throws NullPointerException, IllegalStateException
    {
        Logger.d(TAG, "onStartCommand() called");

        // With START_STICKY, the system may restart the service with a null intent. In that case
        // the config comes from the file in startRunning.
        if (intent != null && intent.getExtras() != null) {
            Serializable masConfigObj = intent.getExtras().getSerializable(MAS_CONFIG_EXTRA_KEY);

            // An extra of any other type is ignored without a message, and any config already set
            // stays in place.
            if (masConfigObj != null && masConfigObj instanceof MasConfig) {
                Logger.d(TAG, "Using MasConfig received from starting intent");
                setConfig((MasConfig) masConfigObj);
            }
        }

        startRunning();

        return START_STICKY;
    }

    /**
     * Sets a value that will be used as a Subscriber ID.
     * @param context A context (used to generate all of the required licensing info)
     * @param sId The new subscriber ID
     */
    public static void setSubscriberId(Context context, String sId) {
        LicensingCheckin.setSubscriberId(context, sId);
    }

    /**
     * Starts MAS Client
     */
    private synchronized void startRunning() {
        // Both onBind and onStartCommand call this, so repeat calls do nothing once the service is
        // running.
        if (isRunning) {
            return;
        }

        Logger.d(TAG, "Trying to run the service");

        // A config from the starting intent or the binder wins. The file is read only when none
        // has been set. If neither gives a config, isRunning stays false, and the next bind or
        // start command tries again.
        if (serviceMasConfig == null) {
            try {
                // File access is locked on the class object, not on this instance, so any other
                // instance in the same process cannot read or write the file at the same moment.
                synchronized (MasServiceCore.class) {
                    serviceMasConfig = MasConfig.deserializeFrom(this, MAS_CONFIG_FILE);
                }
            } catch (IOException e) {
                Logger.d(TAG, "Reading config file failed: " + e.toString());
            }

            if (serviceMasConfig == null) {
                Logger.d(TAG, "Configuration not set and reading it from the file failed; " +
                               "Not running the service");
                return;
            }

            Logger.d(TAG, "Configuration successfully read from the config file");
        }

        try {
            // If the controller fails to start, the exception is thrown before checkin starts and
            // before isRunning is set. The next call will try the whole start again.
            clientController.start(this, serviceMasConfig);
        } catch (IOException | CertificateException e) {
            throw new IllegalStateException("Error starting client controller: " + e.toString());
        }
        checkin.start();

        isRunning = true;
        Logger.d(TAG, "Service is now running");
    }

    @Override
    public void onDestroy() {
        // Shutdown order: checkin and the worker stop first, and join waits for the worker to
        // finish. Then the controller stops. The scheduler stops last, because the worker was
        // built on it.
        if (serviceWorker != null) {
            checkin.stop();
            serviceWorker.shutdown();

            try {
                serviceWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            serviceWorker = null;
        }

        if (clientController != null) {
            clientController.stop();
            clientController = null;
        }

        if (taskScheduler != null) {
            taskScheduler.stop();
            taskScheduler = null;
        }

        // This uses the same lock as startRunning and setConfig, so those methods see the reset
        // flag.
        synchronized (this) {
            isRunning = false;
        }

        Logger.d(TAG, "Service stopped");
    }

    private synchronized void setConfig(MasConfig newServiceMasConfig) {
        if (newServiceMasConfig == null) {
            return;
        }

        if (!isRunning) {
            Logger.d(TAG, "Setting new MasConfig");
        } else {
            Logger.d(TAG, "Setting new MasConfig; " +
                                   "It will NOT be applied right away, since the service is already running");
        }

        // The new config is kept in memory even if writing the file fails. While the service is
        // running, startRunning returns early, so the config is not passed to the controller. It
        // is used on the next start or read from the file after a restart.
        serviceMasConfig = newServiceMasConfig;
        try {
            synchronized (MasServiceCore.class) {
                serviceMasConfig.serializeTo(this, MAS_CONFIG_FILE);
            }
        } catch (IOException e) {
            Logger.d(TAG, "Error writing configuration to a file");
            e.printStackTrace();
        }
    }

    private final IMasService.Stub serviceBinder = new IMasService.Stub() {

        /** @see IMasService#registerCallback(IMasServiceCallback) */
        @Override
        public void registerCallback(IMasServiceCallback cb) throws RemoteException {
            // A null callback is ignored, but the current state is still broadcast.
            if (cb != null) {
                serviceCallbacks.register(cb);
            }

            // Need to notify the new callback of any existing state:
            clientController.masServiceStateUpdated(getMasServiceState());
            clientController.masConnectivityStateUpdated(getMasServiceConnectivityState());
        }

        /** @see IMasService#unregisterCallback(IMasServiceCallback) */
        @Override
        public void unregisterCallback(IMasServiceCallback cb) throws RemoteException {
            if (cb != null) {
                serviceCallbacks.unregister(cb);
            }
        }

        /** @see IMasService#getMasServiceState() */
        @Override
        public MasServiceState getMasServiceState() throws RemoteException {
            return clientController.getMasServiceState();
        }

        /** @see IMasService#getMasServiceConnectivityState() */
        @Override
        public MasServiceConnectivityState getMasServiceConnectivityState() throws RemoteException {
            return clientController.getMasServiceConnectivityState();
        }

        /** @see IMasService#getWifiMasServer() */
        @Override
        public String getWifiMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.WiFi);
        }

        /** @see IMasService#getMobileMasServer() */
        @Override
        public String getMobileMasServer() throws RemoteException {
            return clientController.getFirstMasServer(InterfaceType.Mobile);
        }

        /** @see IMasService#setMasServiceConfig(byte[]) */
        @Override
        public void setMasServiceConfig(byte[] masConfigData) throws RemoteException {
            // deserialize gives null for data it cannot read. Such data is dropped, and the
            // current config stays in place.
            MasConfig newConfig = MasConfig.deserialize(masConfigData);
            if (newConfig == null) {
                Logger.d(TAG, "Invalid configuration data received; Ignoring");
                return;
            }
            Logger.d(TAG, "Received new service configuration");
            setConfig(newConfig);
            // This starts the service if it is not yet running. If it is already running, the new
            // config is only stored.
            startRunning();
        }

        /** @see IMasService#setMasMobileBehaviour(MasMobileBehaviour) */
        @Override
        public void setMasMobileBehaviour(MasMobileBehaviour mobileBehaviour) throws RemoteException {
            clientController.setMasMobileBehaviour(mobileBehaviour);
        }

        /** @see IMasService#wakeUpMasService() */
        @Override
        public void wakeUpMasService() throws RemoteException {
            clientController.wakeUpMasService();
        }

        /** @see IMasService#getQualityInterface() */
        @Override
        public IMasServiceQuality getQualityInterface() throws RemoteException {
            return IMasServiceQuality.Stub.asInterface(qualityBinder);
        }
    };

    private final IMasServiceQuality.Stub qualityBinder = new IMasServiceQuality.Stub() {
        /**
         * @see IMasServiceQuality#registerCallback(IMasServiceQualityCallback)
         */
        @Override
        public void registerCallback(IMasServiceQualityCallback cb) throws RemoteException {
            // Locking on qualityCallbacks keeps each register or unregister paired with its
            // listener-count call. Only non-null callbacks are counted.
            synchronized (qualityCallbacks) {
                if (cb != null) {
                    qualityCallbacks.register(cb);
                    clientController.masQualityListenerAdded();
                }
            }
        }

        /**
         * @see IMasServiceQuality#unregisterCallback(IMasServiceQualityCallback)
         */
        @Override
        public void unregisterCallback(IMasServiceQualityCallback cb) throws RemoteException {
            synchronized (qualityCallbacks) {
                if (cb != null) {
                    qualityCallbacks.unregister(cb);
                    clientController.masQualityListenerRemoved();
                }
            }
        }

        @Override
        public QualityMetrics getQualityMetrics(NetworkType t) throws RemoteException {
            // The result is null when the controller has no quality for that interface.
            IfaceQuality iq = clientController.getIfaceQuality(t.toInterfaceType());

            if (iq != null) {
                return iq.metrics;
            }

            return null;
        }

        @Override
        public QualityScore getQualityScore(NetworkType t) throws RemoteException {
            // The result is null when the controller has no quality for that interface.
            IfaceQuality iq = clientController.getIfaceQuality(t.toInterfaceType());

            if (iq != null) {
                return iq.score;
            }

            return null;
        }

        @Override
        public boolean getSeamlessIsReplicating() {
            return clientController.getSeamlessIsReplicating();
        }

        @Override
        public NetworkType getSeamlessSelectedNetwork() {
            // A null selection is returned as null, matching masSeamlessSelectedIfaceUpdated.
            InterfaceType iType = clientController.getSeamlessSelectedIface();

            if (iType != null) {
                return iType.toNetworkType();
            }

            return null;
        }
    };
}
