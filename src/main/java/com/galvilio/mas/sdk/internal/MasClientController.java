/*
 * Runs a client thread and steers it over a local control socket, acting on network, power and
 * quality events. The constructor wires anonymous subclasses of the route manager, power monitor,
 * client state and socket manager, and their callbacks feed checkHiPri, updateMasClientState and
 * configureMasIface. Those methods decide whether to hold the HiPri lock, whether to enable or
 * disable the tunnel, and which interfaces to bring up. start must run before the other paths,
 * because it sets masConfig, masSelector and certManager, which later callbacks dereference.
 * Server addresses flow from the selector callback into setMasIfaceConfigs, which pushes them to
 * the client and arms a retry timer. Shared flags are guarded by locks on this or on
 * masClientState.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.os.Build;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServicePermissionsHandler;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.MasSocketTag;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasMobileBehaviour;
import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.mas.DisableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.EnableMasIface;
import com.galvilio.protocol.auto.ctrl.mas.IfacePropUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceConfig;
import com.galvilio.protocol.auto.ctrl.mas.SetTunIfaceEnabled;
import com.galvilio.protocol.auto.ctrl.mas.SetupSsl;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.MasClientStandAloneConfig;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.QualityCriteria;
import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.PowerStateMonitor;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MasClientController {
    private static final String TAG = MasClientController.class.getName();

    /**
     * Name of the runner directory under the app's files dir, followed by the socket file names
     * created inside it. genStandAloneConfig hands all three socket names to the client, and
     * startSocketMessageManager opens dataDir plus CTRL_CLIENT_SOCK_NAME.
     */
    public static final String MAS_CLIENT_RUNNER_DIR = "mas";
    public static final String CTRL_SERVER_SOCK_NAME = "s";
    private static final String CTRL_CLIENT_SOCK_NAME = "c";
    public static final String TUN_SERVER_SOCK_NAME = "t";

    /**
     * Host id stamped into the stand-alone config and into every SetupSsl, SetMasIfaceConfig,
     * EnableMasIface and DisableMasIface message. It is a non-final static, so a change reaches
     * every instance and every later message.
     */
    public static short MAS_HOST_ID = 0;

    /**
     * These three values go unchanged into CertManager's constructor as the initial retry delay in
     * ms, the multiplier and the ceiling in ms.
     */
    private static final int FETCH_CERT_INITIAL_RETRY_DELAY = 1000;                 // 1 second
    private static final double FETCH_CERT_BACKOFF_MULTIPLIER = 2.0;
    private static final int FETCH_CERT_MAX_RETRY_INTERVAL = 30 * 60 * 1000;        // 30 minutes

    /**
     * Each Wi-Fi masLinkSlow report re-arms wifiLinkSlowTimeout to this length. Under
     * WhenWiFiPoor, checkHiPri keeps HiPri for as long as that timer is scheduled.
     */
    private static final int WIFI_LINK_SLOW_TIMEOUT = 30000;                        // 30 seconds

    /**
     * Delay before startMasClient runs again after a recoverable failure that happens while some
     * network is connected.
     */
    private static final int MAS_CLIENT_RESTART_DELAY = 1000;

    /**
     * Fed into goodWiFiCriteria in the order latency, jitter, packet loss, QNS. checkWiFiQuality
     * logs the first three in ms, ms and percent.
     */
    private static final int GOOD_WIFI_CRITERIA_LATENCY = 300;
    private static final int GOOD_WIFI_CRITERIA_JITTER = 45;
    private static final int GOOD_WIFI_CRITERIA_PACKET_LOSS = 5;
    private static final int GOOD_WIFI_CRITERIA_QNS = 35;

    private final ServiceWorker serviceWorker;
    private final HiPriLock hiPriLock;
    private final SocketMessageManager socketMessageManager;
    private final InterfaceRouteManager interfaceRouteManager;
    private final AndroidNetworkManager androidNetworkManager;
    private final PowerStateMonitor powerStateMonitor;
    /**
     * Holds the states the client reports over the control socket. Its overridden hooks, set in
     * the constructor, route changes back into checkHiPri, updateMasClientState and the public
     * callbacks.
     */
    private final MasClientState masClientState;

    private final Context context;

    private final ScheduledRunnable masClientDisabler; // Disables MasClient when MAS service is unavailable
    private final ScheduledRunnable masSelectorRetrier; // Finds a MAS server when we failed to connect to one

    // Keeps the HiPri lock needed for a while after the Wi-Fi link became slow
    private final ScheduledRunnable wifiLinkSlowTimeout;

    /**
     * All four are set by start. updateMasClientState, sendCerts, masSelectorDone and
     * setMasIfaceConfigs read them, so start must run before any of those paths.
     */
    private CertManager certManager = null;
    private MasClientThread masClientThread = null;
    private MasConfig masConfig = null;
    private String dataDir = null;

    /**
     * Last server lists applied per interface. start resets it to null to mean that no selection
     * has finished yet. updateMasClientState uses that null to select right away instead of
     * waiting for the retry delay, and socketConnected uses it to decide whether there is anything
     * to resend.
     */
    private Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceType = new HashMap<>();
    /**
     * Last connected flag sent per interface. configureMasIface sends Enable or Disable only when
     * the new flag differs or no entry exists yet, so repeated connectivity callbacks do not
     * resend the same command.
     */
    private Map<InterfaceType, Boolean> desiredMasIfaceState = new HashMap<>();

    /**
     * Set by start when permissions are missing. In that case socketConnected skips quality
     * subscriptions, HiPri, certificates and configs, and only asks the client to disable the
     * tunnel.
     */
    private boolean disableOnCtrlSockConnect = false;

    // Used when MasClientThread fails due to recoverable error and there is no network connectivity
    private boolean restartWhenHasConnectivity = false;

    /**
     * Reset by startMasClient and set by sendCerts once SetupSsl has been handed to the socket, so
     * each client thread receives the certificates a single time.
     */
    private boolean certsHaveBeenSent = false;

    /**
     * Guarded by the masClientState lock. Quality subscriptions start on the 0 to 1 change and
     * stop on the 1 to 0 change. The WhenWiFiPoor behaviour itself holds one count.
     */
    private int qualityListenerCount = 0;

    /**
     * Guarded by this. It stays null until start calls setMasMobileBehaviour, and it selects which
     * rule checkHiPri applies.
     */
    private MasMobileBehaviour masMobileBehaviour = null;

    /**
     * Starts true, so Wi-Fi counts as good until the first Wi-Fi quality report. Only
     * checkWiFiQuality changes it, under the lock on this.
     */
    private boolean isWiFiGood = true;

    // The criteria used to consider Wi-Fi "good".
    private QualityCriteria goodWiFiCriteria = new QualityCriteria(QualityCriteria.MatchType.MatchAll,
            GOOD_WIFI_CRITERIA_LATENCY, GOOD_WIFI_CRITERIA_JITTER, GOOD_WIFI_CRITERIA_PACKET_LOSS,
            GOOD_WIFI_CRITERIA_QNS, -1, -1, -1);

    /**
     * Chosen in start, either static or DNS based. When a round ends it calls masSelectorCallback,
     * and masSelectorRetrier asks it for the next server.
     */
    private MasSelector masSelector = null;
    private final MasSelectorCallback masSelectorCallback = new MasSelectorCallback() {
        @Override
        public void masSelectorDone() {
            // Either list being null means the round produced nothing usable, so selection is
            // retried after nextMasServerDelay seconds; for example, 10 becomes 10000 ms.
            List<ConnectionMethod> wifiConnections = masSelector.getWifiConnMethods();
            List<ConnectionMethod> mobileConnections = masSelector.getMobileConnMethods();

            if(wifiConnections == null || mobileConnections == null){
                serviceWorker.schedule(masSelectorRetrier,
                        masConfig.nextMasServerDelay * 1000, true);
                return;
            }

            // Only IPv4 addresses are kept; a Wi-Fi list of one IPv6 and one IPv4 method becomes
            // just the IPv4 one. Both keys are always put, possibly with empty lists, so
            // setMasIfaceConfigs always covers WiFi and Mobile.
            List<ConnectionMethod> v4WifiConnections = new ArrayList<>();
            List<ConnectionMethod> v4MobileConnections = new ArrayList<>();
            for (ConnectionMethod connMethod : wifiConnections) {
                if (connMethod.getAddress() instanceof Inet4Address)
                    v4WifiConnections.add(connMethod);
            }

            for (ConnectionMethod connMethod : mobileConnections) {
                if (connMethod.getAddress() instanceof Inet4Address)
                    v4MobileConnections.add(connMethod);
            }

            Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceTypeNew
                    = new HashMap<>();
            conMethodsForIfaceTypeNew.put(InterfaceType.WiFi, v4WifiConnections);
            conMethodsForIfaceTypeNew.put(InterfaceType.Mobile, v4MobileConnections);

            setMasIfaceConfigs(conMethodsForIfaceTypeNew);
        }
    };

    /**
     * Builds every collaborator as an anonymous subclass whose hooks call back into this
     * controller. Nothing starts running here; start launches the thread, the route manager and
     * the power monitor.
     */
    public MasClientController(Context context, ServiceWorker serviceWorker) {
        this.context = context;
        this.serviceWorker = serviceWorker;

        androidNetworkManager = new AndroidNetworkManager(context);

        // Lock from the network manager's HiPri maintainer. Only checkHiPri acquires it, and only
        // releaseHiPri releases it.
        hiPriLock = androidNetworkManager.getHiPriMaintainer().createHiPriLock();

        socketMessageManager = new SocketMessageManager() {
            // The order matters: the state is marked connected and subscriptions are requested
            // first, because checkHiPri and sendMessage refuse to act until the socket reports
            // connected. A freshly started client has no certificates or interface configs, so
            // both are pushed again here when available.
            @Override
            protected void socketConnected() {
                Logger.d(TAG, "Control socket connected");

                masClientState.setCtrlSockConnected(true);

                // Setting up all the subscriptions
                masClientState.sendSubscriptionRequests(this);

                if (!disableOnCtrlSockConnect) {
                    synchronized (masClientState) {
                        // Quality subscriptions are started only when listeners already exist.
                        // Later listeners start them through masQualityListenerAdded when the
                        // count goes from 0 to 1.
                        if (qualityListenerCount > 0) {
                            masClientState.startQualitySubscriptions(this);
                        }
                    }

                    checkHiPri();
                    sendCerts();

                    // Send the current interface configs to the newly connected MAS client.
                    if (conMethodsForIfaceType != null) {
                        setMasIfaceConfigs(conMethodsForIfaceType);
                    }
                } else {
                    // disableMasClient returns without sending if the client already reports a
                    // connection over either interface.
                    disableMasClient();
                }
            }

            @Override
            protected void socketDisconnected() {
                // Reacts only while a client thread exists. The unqualified stop below resolves to
                // the SocketMessageManager's own method, not the controller's, so only the socket
                // manager stops.
                if (masClientThread != null) {
                    Logger.d(TAG, "Control socket disconnected");

                    masClientState.setCtrlSockConnected(false);

                    // Stopping the SocketMessageManager.
                    stop();
                } else {
                    Logger.d(TAG, "Control socket disconnected, but masClientThread is not running, ignoring");
                }
            }
        };

        interfaceRouteManager = new InterfaceRouteManager(context, serviceWorker, androidNetworkManager) {
            @Override
            protected void connectivityChanged(InterfaceType ifaceType, Integer newNetId, boolean isConnected) {
                checkHiPri();
                updateMasClientState();
                configureMasIface(ifaceType, newNetId, isConnected);

                if (isConnected && restartWhenHasConnectivity) {
                    Logger.d(TAG, "We have network connectivity now, restarting masClientThread to fix recoverable error");
                    restartWhenHasConnectivity = false;
                    startMasClient();
                }
            }

            @Override
            protected void airplaneModeChanged(boolean isInAirplaneMode) {
                checkHiPri();
                updateMasClientState();
            }

            @Override
            protected void wifiRssiChanged(int rssi) {
                IfacePropUpdate.IfaceProperties prop = new IfacePropUpdate.IfaceProperties();
                prop.setWifiRssi((short) rssi);
                sendPhysicalQualityUpdate(InterfaceType.WiFi, prop);
            }

            @Override
            protected void mobileSignalStrengthChanged(int signalStrength) {
                // Signal strength is cast to byte before sending. Each mobile update is followed
                // by the current Wi-Fi RSSI, so the client receives both values together.
                IfacePropUpdate.IfaceProperties prop = new IfacePropUpdate.IfaceProperties();
                prop.setGsmSignalStrength((byte) signalStrength);
                sendPhysicalQualityUpdate(InterfaceType.Mobile, prop);
                wifiRssiChanged(getWifiRssi()); // Also re-send the current Wi-Fi RSSI
            }
        };

        powerStateMonitor = new PowerStateMonitor(context, serviceWorker) {
            // Leaving or entering idle changes both the HiPri rule and the internet test in
            // updateMasClientState, so both are re-run.
            @Override
            protected void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations) {
                checkHiPri();
                updateMasClientState();
            }
        };

        masClientState = new MasClientState() {
            @Override
            protected void isTunnelActiveChanged(boolean isActive) {
                checkHiPri();
            }

            @Override
            protected void hasRecentOutgoingPacketsChanged(boolean hasRecentOutgoingPackets) {
                checkHiPri();
            }

            // Only the WiFi state affects HiPri, through isWifiUpButNotConnectedToMAS. Any
            // interface state can change whether the client counts as connected, so
            // updateMasClientState runs for every update.
            @Override
            protected void ifaceStateUpdated(InterfaceType ifaceType, IfaceStatus state) {
                if (ifaceType.equals(InterfaceType.WiFi)) {
                    checkHiPri();
                }

                updateMasClientState();
            }

            @Override
            protected void masServiceStateUpdated(MasServiceState serviceState) {
                MasClientController.this.masServiceStateUpdated(serviceState);
            }

            @Override
            protected void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) {
                MasClientController.this.masConnectivityStateUpdated(connectivityState);
            }

            @Override
            protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities) {
                // The Wi-Fi verdict is refreshed first, so isWiFiGood and the HiPri lock are
                // already up to date when the public masQualityUpdated hook sees the new
                // qualities.
                IfaceQuality wifiQuality = changedQualities.get(InterfaceType.WiFi);
                if (wifiQuality != null) {
                    checkWiFiQuality(wifiQuality);
                }

                MasClientController.this.masQualityUpdated(changedQualities);
            }

            @Override
            protected void masSeamlessReplicatingUpdated(boolean isReplicating) {
                MasClientController.this.masSeamlessReplicatingUpdated(isReplicating);
            }

            @Override
            protected void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) {
                MasClientController.this.masSeamlessSelectedIfaceUpdated(selectedIface);
            }

            @Override
            protected void masLinkSlow(InterfaceType slowIface) {
                // Only Wi-Fi slowness under WhenWiFiPoor matters. Each report re-arms the timer;
                // with reports at 0 s and 20 s, the timer expires at 50 s.
                if (InterfaceType.WiFi.equals(slowIface)) {
                    synchronized (MasClientController.this) {
                        if (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)) {
                            // Read before the timer is re-armed. Only the first report of a slow
                            // period triggers checkHiPri right away; later reports just extend the
                            // period.
                            boolean wasScheduledBefore = wifiLinkSlowTimeout.isScheduled();

                            wifiLinkSlowTimeout.cancel();
                            wifiLinkSlowTimeout.schedule(WIFI_LINK_SLOW_TIMEOUT, true);

                            if (!wasScheduledBefore) {
                                Logger.d(TAG, "Wi-Fi became slower than expected; Checking HiPri; Will check again in "
                                        + WIFI_LINK_SLOW_TIMEOUT + "ms");

                                // If this is the first time WiFi became slow, check the HiPri lock right away.
                                checkHiPri();
                            }
                        }
                    }
                }
            }
        };

        // Scheduled by updateMasClientState after the grace period. When it fires,
        // disableMasClient checks the connection again, so a client that reconnected in the
        // meantime is left enabled.
        masClientDisabler = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                disableMasClient();
            }
        };

        // Armed after each config push and while there is internet but no client connection. It
        // moves to the next server only if neither interface reports Connected when it fires.
        masSelectorRetrier = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                if (!isMasConnectedOverMobile() && !isMasConnectedOverWifi()) {
                    masSelector.startSelectNextServer();
                }
            }
        };

        // On expiry HiPri is re-evaluated, and checkHiPri consults
        // wifiLinkSlowTimeout.isScheduled. The lock on this is reentrant, so the synchronized
        // block inside checkHiPri can be entered while it is held.
        wifiLinkSlowTimeout = new ScheduledRunnable(serviceWorker) {
            @Override
            public void run() {
                synchronized (MasClientController.this) {
                    Logger.d(TAG, "Wi-Fi link slow timer expired; Checking HiPri");

                    checkHiPri();
                }
            }
        };
    }

    /**
     * Starts MasClient thread
     *
     * @param context The application context
     * @param masConfig The MAS configuration
     */
    public void start(Context context, MasConfig masConfig)
            throws NullPointerException, IllegalStateException, InvalidParameterException,
            IOException, CertificateException {
        // A repeated call while a thread exists does nothing, so the config passed to it is
        // ignored.
        if (this.masClientThread != null) {
            Logger.d(TAG, "Already started MasClient thread");
            return;
        }

        if (context == null)
            throw new NullPointerException("Context is null, cannot start MasClient thread");

        if (interfaceRouteManager == null)
            throw new IllegalStateException("InterfaceRouteManager is null, cannot start MasClient thread");

        if (masClientState == null)
            throw new IllegalStateException("MasClientState is null, cannot start MasClient thread");

        if (socketMessageManager == null)
            throw new IllegalStateException("SocketMessageManager is null, cannot start MasClient thread");

        // Missing permissions do not stop the launch. They only make socketConnected disable the
        // tunnel instead of configuring it.
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, setting flag to disable MasClient when the ctrl sock connects");
            disableOnCtrlSockConnect = true;
        } else {
            disableOnCtrlSockConnect = false;
        }

        // Creates the files/mas directory. This throws IllegalStateException if the directory
        // cannot be made.
        dataDir = createMasClientRunnerDir(context.getFilesDir());

        // Null marks that no servers have been selected, which makes the first
        // updateMasClientState start selection immediately.
        conMethodsForIfaceType = null;

        // A null or empty server name picks the static selector; any other name picks the
        // DNS-based one.
        if (masConfig.masServerName == null || masConfig.masServerName.isEmpty()) {
            masSelector = new MasStaticSelector(masSelectorCallback, serviceWorker, masConfig);
        } else {
            masSelector = new MasDnsSelector(masSelectorCallback, serviceWorker, masConfig);
        }

        this.masConfig = masConfig;

        // A null behaviour throws NullPointerException here. Switching to WhenWiFiPoor registers
        // one quality listener, while passing the value that is already set does nothing.
        setMasMobileBehaviour(masConfig.masMobileBehaviour);

        // Each successful fetch re-runs the state decision and tries to send certificates.
        // sendCerts returns early if they were already sent to this client.
        certManager = new CertManager(context, serviceWorker, androidNetworkManager, masConfig.certificateUrl,
                context.getFilesDir().toString(),
                FETCH_CERT_INITIAL_RETRY_DELAY, FETCH_CERT_BACKOFF_MULTIPLIER, FETCH_CERT_MAX_RETRY_INTERVAL) {
            @Override
            protected void certFetchSucceeded() {
                updateMasClientState();
                sendCerts();
            }
        };

        Logger.d(TAG, "Starting");

        // The client thread and socket come up before the route manager and power monitor start,
        // and those two then drive configuration through their callbacks.
        startMasClient();

        interfaceRouteManager.start();
        powerStateMonitor.start();
    }

    /**
     * Tears down only when a thread exists or a restart is pending. Clearing the flag keeps a
     * later connectivity gain from starting the client again.
     */
    public void stop() {
        Logger.d(TAG, "Stopping");

        if (this.masClientThread != null || restartWhenHasConnectivity) {
            restartWhenHasConnectivity = false;
            stopMasClient();

            if (powerStateMonitor != null) {
                powerStateMonitor.stop();
            }

            if (interfaceRouteManager != null) {
                interfaceRouteManager.stop();
            }

            releaseHiPri();
        }
    }

    private void startSocketMessageManager() {
        // The socket is a filesystem path inside the runner directory, for example files/mas/c.
        socketMessageManager.start(dataDir + "/" + CTRL_CLIENT_SOCK_NAME,
                SocketMessageManager.LocalServerMode.FilesystemPathServer);
    }

    private void stopSocketMessageManager() {
        if (socketMessageManager != null) {
            Logger.d(TAG, "Closing ctrl socket");
            socketMessageManager.stop();
        }
    }

    /**
     * Any previous thread is stopped and joined first, so a restart never leaves two runners.
     */
    private void startMasClient() {
        stopMasClient();

        // A new client needs its certificates again.
        certsHaveBeenSent = false;

        // runnerFailed is re-queued onto serviceWorker, so masClientThreadFailed runs on the
        // worker and not on the runner's own thread.
        masClientThread = new MasClientThread(context) {
            @Override
            public void runnerFailed(final int errorCode) {
                serviceWorker.queue(new Runnable() {
                    @Override
                    public void run() {
                        masClientThreadFailed(errorCode);
                    }
                });
            }
        };

        Logger.d(TAG, "Starting masClientThread");

        // The socket manager is started before the thread is launched.
        startSocketMessageManager();

        // If the launch fails, for example because the config does not validate, the controller's
        // stop runs. It tears everything down because masClientThread is already non-null at that
        // point.
        try {
            masClientThread.start(genStandAloneConfig(masConfig, context));
        } catch (Exception e) {
            Logger.d(TAG, "Failed to start masClientThread: " + e.toString());

            stop();
            return;
        }

        // State listening is registered only after a successful launch, and stopMasClient
        // unregisters it.
        masClientState.register(socketMessageManager);

        updateMasClientState();
    }

    private void stopMasClient() {
        // The socket is closed before the join. join blocks the caller until the runner thread
        // ends.
        stopSocketMessageManager();

        if (masClientThread != null) {
            try {
                Logger.d(TAG, "Joining masClientThread");
                masClientThread.join();
                Logger.d(TAG, "Joined masClientThread");
            } catch (InterruptedException e) {
                // On interrupt the join is abandoned, but masClientThread is still cleared and
                // state listening is still unregistered.
                e.printStackTrace();
            }

            masClientThread = null;
        }

        if (masClientState != null) {
            masClientState.unregister();
        }
    }

    private void masClientThreadFailed(int errorCode) {
        // Only -3 is treated as recoverable. Every other code goes to the default branch and fully
        // stops the controller, including its monitors and the HiPri lock.
        switch (errorCode) {
            case -3: // Recoverable error
                boolean hasConnectivity = interfaceRouteManager.isAnyConnected();

                Logger.d(TAG, "masClientThread failed with recoverable error code: " + errorCode + ", "
                        + (!hasConnectivity ? "restarting when we have connectivity" : "restarting after " +
                        MAS_CLIENT_RESTART_DELAY + " ms"));

                // With no connected network, the thread is stopped now and connectivityChanged
                // restarts it once a network connects. With a network, startMasClient runs after
                // 1000 ms.
                if (!hasConnectivity) {
                    // If there is no network connectivity, we'll stop the thread now and restart when
                    // we connect to the network again:

                    stopMasClient();

                    restartWhenHasConnectivity = true;
                } else {
                    serviceWorker.schedule(new Runnable() {
                        @Override
                        public void run() {
                            startMasClient();
                        }
                    }, MAS_CLIENT_RESTART_DELAY, true);
                }
                break;

            default:
                Logger.d(TAG, "masClientThread failed with fatal error code: " + errorCode);
                stop();
        }
    }

    private void sendPhysicalQualityUpdate(InterfaceType ifaceType, IfacePropUpdate.IfaceProperties ifaceProps) {
        if (ifaceType == null) {
            Logger.e(TAG, "InterfaceType is null, cannot send quality update");
            return;
        }

        if (ifaceProps == null) {
            Logger.e(TAG, "IfaceProperties is null, cannot send quality update");
            return;
        }

        // The interface index is the enum ordinal, the same scheme used by setMasIfaceConfigs,
        // configureMasIface and genStandAloneConfig.
        ifaceProps.setIfaceIndex((byte) ifaceType.ordinal());

        List<IfacePropUpdate.IfaceProperties> properties = new ArrayList<>(1);
        properties.add(ifaceProps);

        IfacePropUpdate msg = new IfacePropUpdate();
        msg.setIfaceProps(properties);

        sendMessage(msg);
    }

    /**
     * Synchronized so that concurrent connect and fetch callbacks cannot both send. It requires
     * certManager, which start creates.
     */
    private synchronized void sendCerts() {
        // Certificates are sent once per client start. If the send fails, the flag stays false and a
        // later connect or fetch success tries again.
        if (certsHaveBeenSent || !certManager.hasValidData())
            return;

        SetupSsl msg = new SetupSsl();
        msg.setHostId(MAS_HOST_ID);
        msg.setCertData(certManager.getCertData());
        msg.setKeyData(certManager.getKeyData());
        msg.setTrustedCasData(certManager.getCaData());

        // The cipher list is set only when the config provides one.
        if ((masConfig != null) && (masConfig.cipherList != null))
            msg.setCipherList(masConfig.cipherList);

        // A true result only means the channel was up and send was called. The outcome of the send
        // is not inspected.
        if (sendMessage(msg)) {
            certsHaveBeenSent = true;
        } else {
            Logger.e(TAG, "Failed to send SetupSsl message");
        }
    }

    /**
     * Returns false without sending when msg or socketMessageManager is null, when no client
     * thread exists, or when the socket is not connected. Callers use the result to decide whether
     * to log failure or set flags.
     */
    private boolean sendMessage(Message msg) {
        if (msg == null) {
            Logger.d(TAG, "Message is null, cannot send");
            return false;
        }

        if (socketMessageManager == null) {
            Logger.d(TAG, "SocketMessageManager is null, cannot send");
            return false;
        }

        if (masClientThread == null || !socketMessageManager.isConnected()) {
            Logger.d(TAG, "Channel is unavailable (started: " + (masClientThread != null)
                    + "; connected: " + socketMessageManager.isConnected() + "), unable to send '"
                    + msg.getClass().getSimpleName() + "' message");
            return false;
        }

        Logger.d(TAG, "Sending '" + msg.getClass().getSimpleName() + "' message");

        socketMessageManager.send(msg, null);

        return true;
    }

    /**
     * The guards run in order: permissions, state, network manager, then socket connection. When
     * any of them fails, the lock is left as it is. Airplane mode, or idle mode without a battery
     * exemption, releases the lock regardless of behaviour.
     */
    private void checkHiPri() {
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, cannot check HiPri");
            return;
        }

        if (masClientState == null) {
            Logger.d(TAG, "MasClientState is null, cannot check HiPri");
            return;
        }

        if (androidNetworkManager == null) {
            Logger.d(TAG, "AndroidNetworkManager is null, cannot enable/disable HiPri");
            return;
        }

        if (!socketMessageManager.isConnected()) {
            Logger.d(TAG, "MasClient is not connected, not checking HiPri yet");
            return;
        }

        if (interfaceRouteManager.isInAirplaneMode() ||
                (powerStateMonitor.isInIdleMode() && !powerStateMonitor.isIgnoringBatteryOptimizations())) {
            Logger.v(TAG, "Releasing the HiPri lock; In airplane or idle mode");

            releaseHiPri();
            return;
        }

        boolean needHiPri = false;

        // The behaviour picks the rule. AlwaysOn always needs the lock. OnAnyOutgoingTraffic needs
        // it while there are recent outgoing packets. Normal needs it while the tunnel is active.
        // WhenWiFiPoor needs it while the tunnel is active, Wi-Fi is poor, or the slow timer runs.
        // A null behaviour matches none of these.
        synchronized (this) {
            // If any of this is true, we need to keep the HiPri lock:
            if (MasMobileBehaviour.AlwaysOn.equals(masMobileBehaviour)
                    || (MasMobileBehaviour.OnAnyOutgoingTraffic.equals(masMobileBehaviour)
                    && masClientState.hasRecentOutgoingPackets())
                    || (MasMobileBehaviour.Normal.equals(masMobileBehaviour)
                    && masClientState.isTunnelActive())
                    || (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)
                    && (masClientState.isTunnelActive() || !isWiFiGood || wifiLinkSlowTimeout.isScheduled()))) {

                needHiPri = true;
            }
        }

        // Wi-Fi being up without a client connection over it forces the lock under every
        // behaviour. For example, under Normal with an idle tunnel, a WiFi state other than
        // Connected still acquires the lock.
        if (isWifiUpButNotConnectedToMAS()) {
            needHiPri = true;
        }

        Logger.v(TAG, (!needHiPri ? "Releasing" : "Acquiring") + " the HiPri lock"
                + "; MasMobileBehaviour=" + masMobileBehaviour
                + "; hasRecentOutgoingPackets=" + masClientState.hasRecentOutgoingPackets()
                + "; isTunnelActive=" + masClientState.isTunnelActive()
                + "; isWiFiGood=" + isWiFiGood
                + "; wifiLinkSlow=" + wifiLinkSlowTimeout.isScheduled()
                + "; isWifiUpButNotConnectedToMAS=" + isWifiUpButNotConnectedToMAS());

        if (!needHiPri) {
            releaseHiPri();
        } else {
            hiPriLock.acquire();
        }
    }

    /**
     * The slow-link timer is cancelled along with the lock, so a later check does not see a slow
     * period that began before the release.
     */
    private synchronized void releaseHiPri() {
        wifiLinkSlowTimeout.cancel();
        hiPriLock.release();
    }

    /**
     * True only when the client has an entry for WiFi that is not Connected. A missing WiFi entry
     * or a null map gives false.
     */
    private boolean isWifiUpButNotConnectedToMAS() {
        Map<InterfaceType, IfaceStatus> ifStates = masClientState.getIfaceStates();

        if (ifStates != null) {
            IfaceStatus ifState = ifStates.get(InterfaceType.WiFi);

            return (ifState != null && !ifState.equals(IfaceStatus.Connected));
        } else {
            Logger.e(TAG, "getIfaceStates returned null, cannot check HiPri");
            return false;
        }
    }

    private void checkWiFiQuality(IfaceQuality wifiQuality) {
        // Only a change of the good or poor verdict logs and re-checks HiPri, so a steady run of
        // quality reports does no HiPri work.
        synchronized (this) {
            boolean newIsWiFiGood = QNS.isGoodEnough(goodWiFiCriteria, wifiQuality.metrics, wifiQuality.score);

            if (isWiFiGood != newIsWiFiGood) {
                isWiFiGood = newIsWiFiGood;

                Logger.d(TAG, "Wi-Fi quality became " + (!isWiFiGood ? "poor" : "good")
                        + "; Latency: " + wifiQuality.metrics.latency + "ms"
                        + "; Jitter: " + wifiQuality.metrics.jitter + "ms"
                        + "; PacketLoss: " + wifiQuality.metrics.packetLoss + "%"
                        + "; QNS: " + wifiQuality.score.qns
                        + "; MosWeb: " + wifiQuality.score.mosWeb
                        + "; MosVoip: " + wifiQuality.score.mosVoip
                        + "; MosVideo: " + wifiQuality.score.mosVideo
                        + "; Checking HiPri");

                checkHiPri();
            }
        }
    }

    /**
     * Three outcomes follow. With no network, or idle without an exemption, all timers, fetches
     * and selection stop. With internet but no client connection, a disable is scheduled,
     * certificates are fetched and a server is sought. With a connection, the tunnel is enabled
     * and selection stops.
     */
    private synchronized void updateMasClientState() {
        boolean hasMasConnectivity = isMasConnectedOverMobile() || isMasConnectedOverWifi();

        boolean hasInternetConnectivity = interfaceRouteManager.isAnyConnected()
                && !(powerStateMonitor.isInIdleMode() && !powerStateMonitor.isIgnoringBatteryOptimizations());

        if (!hasMasConnectivity) {
            if (!hasInternetConnectivity) {
                Logger.d(TAG, "No connectivity");

                masClientDisabler.cancel();
                certManager.stop();
                masSelector.stop();
                masSelectorRetrier.cancel();
                return;
            }

            Logger.d(TAG, "Have internet connectivity, no MAS connectivity");

            // The grace period is in seconds; 30 schedules the disable at 30000 ms. It is skipped
            // if the service already reports Disabled. A negative grace period throws
            // IllegalStateException.
            if (masClientState.getMasServiceConnectivityState() != MasServiceConnectivityState.Disabled) {
                if (masConfig.masConnectivityGracePeriod >= 0) {
                    masClientDisabler.schedule(masConfig.masConnectivityGracePeriod * 1000, true);
                } else {
                    throw new IllegalStateException("Invalid grace period");
                }
            }

            certManager.start();
            // When configs were already pushed, the next server is tried only after
            // nextMasServerDelay seconds. Before the first selection finishes, selection starts at
            // once.
            if (conMethodsForIfaceType != null) {
                masSelectorRetrier.schedule(masConfig.nextMasServerDelay * 1000, true);
            } else {
                masSelector.startSelectNextServer();
            }
        } else {
            Logger.d(TAG, "Connected to MAS");

            masClientDisabler.cancel();
            // Sent on every update while connected. Nothing here checks whether the tunnel is
            // already enabled.
            enableMasClient();

            masSelector.stop();
            masSelectorRetrier.cancel();
        }
    }

    private void enableMasClient() {
        SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
        msg.setEnabled(true);

        if (sendMessage(msg)) {
            Logger.d(TAG, "Sent SetTunIfaceEnabled(true) message");
        } else {
            Logger.e(TAG, "Failed to send SetTunIfaceEnabled(true) message");
        }
    }

    private void disableMasClient() {
        // The connection is checked again when the disable is sent, so a delayed disabler firing
        // after a reconnect has no effect.
        if (isMasConnectedOverMobile() || isMasConnectedOverWifi()) {
            return;
        }

        SetTunIfaceEnabled msg = new SetTunIfaceEnabled();
        msg.setEnabled(false);

        if (sendMessage(msg)) {
            Logger.d(TAG, "Sent SetTunIfaceEnabled(false) message");
        } else {
            Logger.e(TAG, "Failed to send SetTunIfaceEnabled(false) message");
        }
    }

    private boolean isMasConnectedOverMobile() {
        // True only when the client last reported IfaceStatus.Connected for the mobile interface.
        return ObjectUtils.equals(masClientState.getIfaceStates().get(InterfaceType.Mobile), IfaceStatus.Connected);
    }

    private boolean isMasConnectedOverWifi() {
        return ObjectUtils.equals(masClientState.getIfaceStates().get(InterfaceType.WiFi), IfaceStatus.Connected);
    }

    /**
     * Static and public, so a stand-alone config can be built without a controller. It still
     * creates the runner directory as a side effect, and config.validate may throw before any
     * field is filled.
     */
    public static MasClientStandAloneConfig genStandAloneConfig(MasConfig config, Context context)
            throws NullPointerException, InvalidParameterException {
        if (context == null)
            throw new NullPointerException("Context is null");

        String dataDir = createMasClientRunnerDir(context.getFilesDir());

        if (config == null || dataDir == null) {
            throw new NullPointerException((config != null ? "dataDir" : "config ") + "is null");
        }

        config.validate();

        MasClientStandAloneConfig msg = new MasClientStandAloneConfig();
        msg.setRequestedHostId(MAS_HOST_ID);
        msg.setDataDir(dataDir);
        msg.setVtunServerSockName(TUN_SERVER_SOCK_NAME);
        msg.setMasCtrlClientSockName(CTRL_CLIENT_SOCK_NAME);
        msg.setMasCtrlServerSockName(CTRL_SERVER_SOCK_NAME);

        // The WiFi and Mobile enum ordinals serve as interface indexes, matching the indexes used
        // in the runtime messages.
        setupSchedulerAndTags(config,
                InterfaceType.WiFi.ordinal(),
                InterfaceType.Mobile.ordinal(), msg);

        return msg;
    }

    private static com.galvilio.protocol.auto.network.QualityCriteria convertQualityCriteria(QualityCriteria criteria) {
        com.galvilio.protocol.auto.network.QualityCriteria.MatchType type = null;

        // An Invalid match type, or one not covered by the switch, gives null. Callers then leave
        // the threshold unset.
        switch (criteria.matchType) {
            case MatchAll:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAll;
                break;

            case MatchAny:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.MatchAny;
                break;

            case Invalid:
                type = com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid;
                break;
        }

        if (type == null || type == com.galvilio.protocol.auto.network.QualityCriteria.MatchType.Invalid) {
            Logger.d(TAG, "Invalid match type in QualityCriteria: " + criteria.matchType);
            return null;
        }

        com.galvilio.protocol.auto.network.QualityScore score
                = new com.galvilio.protocol.auto.network.QualityScore();

        com.galvilio.protocol.auto.network.QualityMetrics metrics
                = new com.galvilio.protocol.auto.network.QualityMetrics();

        boolean useScore = false;
        boolean useMetrics = false;

        // Negative fields count as unset. For example, qns 35 and latency 300 with all else -1
        // produce a score holding only qns and metrics holding only latency, and both are
        // attached. qns and packetLoss are cast to byte.
        if (criteria.qns >= 0) {
            score.setQns((byte) criteria.qns);
            useScore = true;
        }

        if (criteria.mosWeb >= 0) {
            score.setMosWeb(criteria.mosWeb);
            useScore = true;
        }

        if (criteria.mosVoip >= 0) {
            score.setMosVoip(criteria.mosVoip);
            useScore = true;
        }

        if (criteria.mosVideo >= 0) {
            score.setMosVideo(criteria.mosVideo);
            useScore = true;
        }

        if (criteria.latency >= 0) {
            metrics.setLatency(criteria.latency);
            useMetrics = true;
        }

        if (criteria.jitter >= 0) {
            metrics.setJitter(criteria.jitter);
            useMetrics = true;
        }

        if (criteria.packetLoss >= 0) {
            metrics.setActivePktLoss((byte) criteria.packetLoss);
            useMetrics = true;
        }

        // If every field was negative, there is nothing to match, so null is returned in the same
        // way as for a bad match type.
        if (useScore || useMetrics) {
            com.galvilio.protocol.auto.network.QualityCriteria ret
                    = new com.galvilio.protocol.auto.network.QualityCriteria();

            ret.setMatchType(type);

            if (useScore) {
                ret.setQualityScore(score);
            }

            if (useMetrics) {
                ret.setQualityMetrics(metrics);
            }

            return ret;
        } else {
            Logger.d(TAG, "No quality score or quality metrics in QualityCriteria");
            return null;
        }
    }

    /**
     * Builds scheduler configs with link priorities for Seamless, ThresholdSeamless, PreferWiFi
     * (Priority0) and PreferMobile (Priority1), plus socket tag mappings for those and for
     * Replication and Hash. Replication and Hash get tags but no SchedulerConfig entry.
     */
    private static void setupSchedulerAndTags(MasConfig config, int wifiIfaceIndex, int mobileIfaceIndex,
                                              MasClientStandAloneConfig msg) {
        List<MasClientStandAloneConfig.SchedulerConfig> schedConfig = new ArrayList<>();
        List<MasClientStandAloneConfig.TagConfig> tagConfig = new ArrayList<>();

        // These schedulers need IfaceIndexes:
        final byte PREFER_IFACE_PRIORITY = 2;
        // The preferred link gets 2 and the other link 1. Indexes that belong to neither interface
        // get 0 from generatePriorityList.
        final byte DEFAULT_IFACE_PRIORITY = 1;

        Scheduler schedSeamless = Scheduler.Seamless;
        Scheduler schedThresholdSeamless = Scheduler.ThresholdSeamless;
        Scheduler schedPreferWiFi = Scheduler.Priority0;
        Scheduler schedPreferMobile = Scheduler.Priority1;

        MasClientStandAloneConfig.SchedulerConfig c;
        MasClientStandAloneConfig.TagConfig t;

        // Seamless Scheduler
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedSeamless);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, PREFER_IFACE_PRIORITY, mobileIfaceIndex, DEFAULT_IFACE_PRIORITY));
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedSeamless);
        t.setTag(MasSocketTag.Seamless.value());
        tagConfig.add(t);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedSeamless);
        t.setTag(MasSocketTag.HighPrioritySeamless.value());
        // The high-priority tags reuse the same scheduler as their plain tag and differ only in
        // this flag.
        t.setHighPriority((byte) 1);
        tagConfig.add(t);

        // ThresholdSeamless Scheduler
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedThresholdSeamless);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, PREFER_IFACE_PRIORITY, mobileIfaceIndex, DEFAULT_IFACE_PRIORITY));

        // A threshold the converter rejects is logged and dropped, and the ThresholdSeamless
        // scheduler is still added without it.
        if (config.thresholdSeamlessQualityThreshold != null) {
            com.galvilio.protocol.auto.network.QualityCriteria qc
                    = convertQualityCriteria(config.thresholdSeamlessQualityThreshold);

            if (qc != null) {
                c.setQualityThreshold(qc);
            } else {
                Logger.d(TAG, "Invalid QualityCriteria in MasConfig; not setting QualityThreshold");
            }
        }

        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedThresholdSeamless);
        t.setTag(MasSocketTag.ThresholdSeamless.value());
        tagConfig.add(t);

        // PreferWifi scheduler
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedPreferWiFi);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, PREFER_IFACE_PRIORITY, mobileIfaceIndex, DEFAULT_IFACE_PRIORITY));
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedPreferWiFi);
        t.setTag(MasSocketTag.PreferWiFi.value());
        tagConfig.add(t);

        // PreferMobile scheduler
        c = new MasClientStandAloneConfig.SchedulerConfig();
        c.setScheduler(schedPreferMobile);
        c.setLinkPriorities(generatePriorityList(wifiIfaceIndex, DEFAULT_IFACE_PRIORITY, mobileIfaceIndex, PREFER_IFACE_PRIORITY));
        schedConfig.add(c);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(schedPreferMobile);
        t.setTag(MasSocketTag.PreferMobile.value());
        tagConfig.add(t);

        // Replication scheduler
        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Replication);
        t.setTag(MasSocketTag.Replication.value());
        tagConfig.add(t);

        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Replication);
        t.setTag(MasSocketTag.HighPriorityReplication.value());
        t.setHighPriority((byte) 1);
        tagConfig.add(t);

        // Hash scheduler (bandwidth aggregation)
        t = new MasClientStandAloneConfig.TagConfig();
        t.setScheduler(Scheduler.Hash);
        t.setTag(MasSocketTag.BandwidthAggregation.value());
        tagConfig.add(t);

        // Set lists in MasClientStandAloneConfig object:
        msg.setSchedulerConfig(schedConfig);
        msg.setTagConfig(tagConfig);

        // Last thing to do is to set the correct default scheduler:
        if (config.defaultScheduler == MasSchedulerType.Seamless) {
            // If defaultScheduler matches none of these, for example when it is null, no default
            // scheduler is set in the message.
            msg.setDefaultScheduler(schedSeamless);
        } else if (config.defaultScheduler == MasSchedulerType.ThresholdSeamless) {
            msg.setDefaultScheduler(schedThresholdSeamless);
        } else if (config.defaultScheduler == MasSchedulerType.PreferWiFi) {
            msg.setDefaultScheduler(schedPreferWiFi);
        } else if (config.defaultScheduler == MasSchedulerType.PreferMobile) {
            msg.setDefaultScheduler(schedPreferMobile);
        } else if (config.defaultScheduler == MasSchedulerType.Replication) {
            msg.setDefaultScheduler(Scheduler.Replication);
        } else if (config.defaultScheduler == MasSchedulerType.BandwidthAggregation) {
            msg.setDefaultScheduler(Scheduler.Hash);
        }
    }

    /**
     * The list is indexed by interface index. With wifiIndex 1 and mobileIndex 2 it is [0,
     * wifiPriority, mobilePriority, 0]. There are always at least four entries, or enough to reach
     * the larger index, so index 5 gives six entries. If both indexes are equal, the WiFi priority
     * wins.
     */
    private static List<Byte> generatePriorityList(int wifiIndex, byte wifiPriority, int mobileIndex, byte mobilePriority) {
        List<Byte> list = new ArrayList<Byte>();

        // It is possible that (one of) the interfaces will not be configured.
        // However, we need to set the proper priorities for all the configured interfaces.
        // Entries of other interfaces are set to 0.

        // Fills in entries up to the largest known interface index, and at least 4 entries:
        for (int i = 0; i <= wifiIndex || i <= mobileIndex || i < 4; i++) {
            if (i == wifiIndex) {
                list.add(wifiPriority);
            } else if (i == mobileIndex) {
                list.add(mobilePriority);
            } else {
                list.add((byte) 0);
            }
        }

        return list;
    }

    /**
     * Returns null for a null directory, which genStandAloneConfig turns into a
     * NullPointerException. The mkdir result is ignored and existence is tested instead, so an
     * existing directory passes. mkdir creates only one level, so the parent directory must
     * already exist.
     */
    private static String createMasClientRunnerDir(File appDataDir) {
        if (appDataDir != null) {
            File masClientRunnerDir = new File(appDataDir, MAS_CLIENT_RUNNER_DIR);

            masClientRunnerDir.mkdir();

            if (!masClientRunnerDir.exists()) {
                throw new IllegalStateException("Failed to create " +
                        MAS_CLIENT_RUNNER_DIR + " in " + appDataDir);
            }

            return masClientRunnerDir.toString();
        }

        return null;
    }

    /**
     * Callback methods
     */
    public void masServiceStateUpdated(MasServiceState serviceState) {}
    /**
     * Like the hook above, these are no-ops meant to be overridden, and masClientState's hooks
     * call them. masQualityUpdated runs only after the Wi-Fi verdict has been refreshed.
     */
    public void masConnectivityStateUpdated(MasServiceConnectivityState connectivityState) {}
    public void masQualityUpdated(Map<InterfaceType, IfaceQuality> changedQualities) {}
    public void masSeamlessReplicatingUpdated(boolean isReplicating) {}
    public void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface) {}

    public MasServiceState getMasServiceState() {
        return masClientState.getMasServiceState();
    }

    public MasServiceConnectivityState getMasServiceConnectivityState() {
        return masClientState.getMasServiceConnectivityState();
    }

    public boolean getSeamlessIsReplicating() {
        return masClientState.getSeamlessIsReplicating();
    }

    public InterfaceType getSeamlessSelectedIface() {
        return masClientState.getSeamlessSelectedIface();
    }

    /**
     * Returns the first method for the interface as address:port. After masSelectorDone, only IPv4
     * methods remain. It returns null before any selection has finished or when the list is empty.
     */
    public String getFirstMasServer(InterfaceType type) {
        if (conMethodsForIfaceType != null) {
            List<ConnectionMethod> conMethods = conMethodsForIfaceType.get(type);
            if (conMethods == null || conMethods.isEmpty()) {
                return null;
            }

            ConnectionMethod conMethod = conMethods.get(0);

            return conMethod.getAddress().getHostAddress() + ":" + conMethod.getPort();
        } else {
            return null;
        }
    }

    public IfaceQuality getIfaceQuality(InterfaceType ifaceType) {
        return masClientState.getIfaceQuality(ifaceType);
    }

    /**
     * A null argument throws NullPointerException. Entering WhenWiFiPoor adds one quality listener
     * and leaving it removes one, so the behaviour never holds more than one count. The HiPri rule
     * is re-run after the change.
     */
    public synchronized void setMasMobileBehaviour(MasMobileBehaviour newBehaviour) {
        if (!newBehaviour.equals(masMobileBehaviour)) {
            Logger.d(TAG, "Setting MAS mobile behaviour to " + newBehaviour.toString());

            if (!MasMobileBehaviour.WhenWiFiPoor.equals(newBehaviour)) {
                if (MasMobileBehaviour.WhenWiFiPoor.equals(masMobileBehaviour)) {
                    Logger.v(TAG, "Removing quality listener for WhenWiFiPoor MasMobileBehaviour");

                    masQualityListenerRemoved();
                }
            } else {
                Logger.v(TAG, "Adding quality listener for WhenWiFiPoor MasMobileBehaviour");

                masQualityListenerAdded();
            }

            masMobileBehaviour = newBehaviour;

            checkHiPri();
        }
    }

    /**
     * Overrides idle mode in both the power monitor and the route manager.
     */
    public void wakeUpMasService() {
        powerStateMonitor.overrideIdleMode();
        interfaceRouteManager.overrideIdleMode();
    }

    public void masQualityListenerAdded() {
        // Synchronized on masClientState, so that concurrent add/remove calls
        // keep the listener count and the quality subscriptions consistent.
        synchronized (masClientState) {
            ++qualityListenerCount;

            // Only the first listener starts subscriptions on the socket; the rest just raise the
            // count.
            if (qualityListenerCount == 1) {
                masClientState.startQualitySubscriptions(socketMessageManager);
            }
        }
    }

    public void masQualityListenerRemoved() {
        synchronized (masClientState) {
            --qualityListenerCount;

            // Only the removal that brings the count to zero stops the subscriptions.
            if (qualityListenerCount == 0) {
                masClientState.stopQualitySubscriptions(socketMessageManager);
            }
        }
    }

    public int getMasQualityListenerCount() {
        synchronized (masClientState) {
            return qualityListenerCount;
        }
    }

    /**
     * Builds one action config per interface. WiFi may get a default-route interface name. The
     * timeout and restart delay are applied only when positive.
     */
    private void setMasIfaceConfigs(Map<InterfaceType, List<ConnectionMethod>> conMethodsToApply) {
        Set<InetAddress> newAddrs = new HashSet<>();
        ArrayList<SetMasIfaceConfig.IfaceActionConfig> ifaceConfigs = new ArrayList<>();

        for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : conMethodsToApply.entrySet()) {
            InterfaceType ifaceType = entry.getKey();
            List<ConnectionMethod> connMethods = entry.getValue();
            SetMasIfaceConfig.IfaceActionConfig ifaceCfg = new SetMasIfaceConfig.IfaceActionConfig();
            ifaceCfg.setIfaceIndex((byte) ifaceType.ordinal());

            if (ifaceType != InterfaceType.WiFi) {
                ifaceCfg.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.Mobile);
            } else {
                ifaceCfg.setIfaceType(com.galvilio.protocol.auto.network.InterfaceType.WiFi);
                setConfigDefaultRouteIfaceName(ifaceCfg);
            }

            if (masConfig.connectTimeout > 0) {
                ifaceCfg.setConTimeout(masConfig.connectTimeout);
            }

            if (masConfig.restartDelay > 0) {
                ifaceCfg.setMethodListRestartDelay(masConfig.restartDelay);
            }

            // Below SDK 21, a route is configured for each server address and the interface is
            // restarted. From 21 on, an interface that is not connected is disabled, and a
            // connected one is restarted on its network id with no route.
            if (Build.VERSION.SDK_INT < 21) {
                // We use routes for devices running on Android versions below 5.0
                for (ConnectionMethod connMethod : connMethods) {
                    newAddrs.add(connMethod.getAddress());

                    try {
                        interfaceRouteManager.configureRoute(connMethod.getAddress(), ifaceType);
                    } catch (IllegalArgumentException e) {
                        Logger.d(TAG, e.getMessage());
                    }
                }

                ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Restart);
            } else {
                // We assign network IDs for devices running on Android 5.0 and above
                if (!interfaceRouteManager.isConnected(ifaceType)) {
                    ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Disable);
                } else {
                    ifaceCfg.setAssignNetworkId(interfaceRouteManager.getNetId(ifaceType));
                    ifaceCfg.setAction(SetMasIfaceConfig.IfaceAction.Restart);
                }

                ifaceCfg.setNoRouteNeeded(true);
            }

            for (ConnectionMethod connMethod : connMethods) {
                Logger.d(TAG, "Configuring MAS server connection over " + ifaceType
                        + "; IfaceIndex: " + ifaceCfg.getIfaceIndex()
                        + "; AssignNetworkId: " + ifaceCfg.getAssignNetworkId()
                        + "; NoRouteNeeded: " + (!ifaceCfg.getNoRouteNeeded() ? "false" : "true")
                        + "; Address: " + connMethod.getAddress().getHostAddress() + ":" + connMethod.getPort()
                        + "; Protocol: " + connMethod.getProtocol().toString()
                        + "; Unencrypted: " + (!connMethod.getUnencrypted() ? "false" : "true"));
            }

            ifaceCfg.setConMethods(connMethods);
            ifaceConfigs.add(ifaceCfg);
        }

        // The new map is stored before sending, so a later socket connect resends it. The message
        // goes straight to socketMessageManager, without sendMessage's checks.
        Map<InterfaceType, List<ConnectionMethod>> conMethodsForIfaceTypeOld = conMethodsForIfaceType;

        conMethodsForIfaceType = conMethodsToApply;

        SetMasIfaceConfig msg = new SetMasIfaceConfig();
        msg.setHostId(MAS_HOST_ID);
        msg.setData(ifaceConfigs);

        Logger.d(TAG, "Sending '" + msg.getClass().getSimpleName() + "' message");
        socketMessageManager.send(msg, null);

        // The retry timer is armed after each push. When it fires, it moves to the next server
        // only if neither interface has connected by then.
        masSelectorRetrier.schedule(masConfig.nextMasServerDelay * 1000, true);

        // Routes whose address is absent from the new set are removed. newAddrs is filled only
        // below SDK 21, so from 21 on removeRoute is called for every previous address.
        if (conMethodsForIfaceTypeOld != null) {
            for (Map.Entry<InterfaceType, List<ConnectionMethod>> entry : conMethodsForIfaceTypeOld.entrySet()) {
                for (ConnectionMethod connMethod : entry.getValue()) {
                    if (!newAddrs.contains(connMethod.getAddress())) {
                        interfaceRouteManager.removeRoute(connMethod.getAddress(), entry.getKey());
                    }
                }
            }
        }

        // Each interface's current state is reapplied. configureMasIface sends only where the
        // connected flag changed since the last send.
        for (InterfaceType ifaceType : InterfaceType.values()) {
            configureMasIface(ifaceType, interfaceRouteManager.getNetId(ifaceType),
                    interfaceRouteManager.isConnected(ifaceType));
        }
    }

    private void setConfigDefaultRouteIfaceName(SetMasIfaceConfig.IfaceActionConfig ifaceCfg) {
        // Applies only below SDK 14. The name is read from the wifi.interface system property
        // through reflection, and if it cannot be found a NullPointerException is thrown.
        if (Build.VERSION.SDK_INT < 14) {
            try {
                Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method m = c.getMethod("get", String.class);

                String ifaceName = (String) m.invoke(null, "wifi.interface");

                if (ifaceName != null && ifaceName.length() > 0) {
                    ifaceCfg.setDefaultRouteIfaceName(ifaceName);
                }
            }
            catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException
                    | IllegalAccessException | IllegalStateException exception) {
                exception.printStackTrace();
            }

            if (!ifaceCfg.hasDefaultRouteIfaceName()) {
                throw new NullPointerException("Unable to get wifi.interface property");
            }
        }
    }

    private synchronized void configureMasIface(InterfaceType ifaceType, Integer netId, boolean isConnected) {
        // From SDK 21 on, Enable or Disable is sent only when the connected flag differs from the
        // last one sent, and Enable always forces a reconnect on the given netId. Below 21, the
        // interface's routes are added to the system on every call.
        if (Build.VERSION.SDK_INT >= 21) {
            Boolean oldState = desiredMasIfaceState.get(ifaceType);

            if (oldState == null || oldState != isConnected) {
                desiredMasIfaceState.put(ifaceType, isConnected);

                if (!isConnected) {
                    Logger.d(TAG, "Disabling MAS interface over " + ifaceType
                            + "[" + ifaceType.ordinal() + "]; Physical interface is not connected");

                    DisableMasIface msg = new DisableMasIface();

                    msg.setHostId(MAS_HOST_ID);
                    msg.setIfaceIndex((byte) ifaceType.ordinal());

                    socketMessageManager.send(msg, null);
                } else {
                    Logger.d(TAG, "Enabling MAS interface over " + ifaceType
                            + "[" + ifaceType.ordinal() + "]"
                            + "; NetId: " + netId
                            + "; ForceReconnect: true");

                    EnableMasIface msg = new EnableMasIface();

                    msg.setHostId(MAS_HOST_ID);
                    msg.setIfaceIndex((byte) ifaceType.ordinal());
                    msg.setAssignNetworkId(netId);
                    msg.setForceReconnect(true);

                    socketMessageManager.send(msg, null);
                }
            }
        } else {
            interfaceRouteManager.addRoutesToSystem(ifaceType);
        }
    }
}
