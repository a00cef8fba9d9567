package com.galvilio.mas;

import android.content.Context;
import android.os.Handler;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.DefaultMasSchedulerResp;
import com.galvilio.protocol.auto.ctrl.mas.GetDefaultMasScheduler;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceDataUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.Scheduler;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.service.types.InterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class for MAS stats providers
 * This class itself uses an asynchronous API for getting the stats.
 *
 * It is necessary to create an instance of this class
 * (and start() it; having at least service's context object),
 * and then re-read the stats every time *updated() gets called
 *
 */
public class MasStatsBase {
    /**
     * How long (in milliseconds) we should wait before trying to connect again.
     */
    private static final int RECONNECT_DELAY_MS = 1000;

    /**
     * How long do we keep the VoIP stats.
     * We ignore the message that comes immediately after sending the request, because we may
     * have some stale data that wasn't sent yet. But if we don't get any VoIP stats update for
     * more than the specified time, we will assume that the VoIP stats function
     * is not running any more and clear the VoIP stats
     */
    private static final int VOIP_STATS_TIMEOUT = 5000;

    private final short masHostId;
    private final String masClientRunnerDir;
    private final String masClientCtrlSockName;

    private Context context;
    private String masClientCtrlSockPath;

    /**
     * Communication with the MAS (or MAS Runner).
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        /**
         * Called when a connection to the socket is established.
         * We will take advantage of this and send out the subscription requests automatically.
         */
        @Override
        protected void socketConnected() {
            // Let's send a request for the default MAS scheduler...
            final GetDefaultMasScheduler msg = new GetDefaultMasScheduler();
            // The scheduler request is sent before the subscriptions; its answer is stored only by
            // the DefaultMasSchedulerResp handler and raises no callback.
            msg.setHostId(masHostId);
            socketMessageManager.send(msg, null);

            // Subscriptions must be resent on every connect, since a new socket starts with no
            // subscriptions.
            sendSubscriptionRequests();

            // Called last so subscribers observing the connect already find the requests sent.
            connectionChanged();
        }

        /**
         * Called when a currently connected socket is disconnected.
         * We will try to reconnect the socket after a predefined delay.
         */
        @Override
        protected void socketDisconnected() {
            // Reconnect is retried every RECONNECT_DELAY_MS (1000 ms) for as long as disconnects
            // keep happening; restart() does nothing to the socket once stop() has cleared the
            // context, so retries end after stop().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restart();
                }
            }, RECONNECT_DELAY_MS);

            // Notified immediately, before the delayed reconnect runs, so subscribers see the
            // disconnected state at once.
            connectionChanged();
        }
    };

    private final Runnable voipStatsTimer = new Runnable() {
        @Override
        public void run() {
            // Expiry: no update for 5000 ms means VoIP stats are treated as no longer sent.
            voipStats = null;
            voipStatsUpdated();
        }
    };

    private final Handler handler = new Handler();

    /**
     * List of all the Protocol Message Handlers
     */
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    /**
     * Mapping the InterfaceTypes we support to current interface indices reported by MAS(-Runner)
     */
    private Map<InterfaceType, Byte> ifaceIndices = new HashMap<>();

    /**
     * Mapping the interface indices reported by MAS(-Runner) to most recent interface statuses
     */
    private Map<Byte, IfaceStatus> ifaceStates = new HashMap<>();

    /**
     * Mapping the interface indices reported by MAS(-Runner) to most recent link stats
     */
    private Map<Byte, LinkStatsUpdate.LinkStats> linkStats = new HashMap<>();

    /**
     * The most recent VoIP stats
     * Allows null indicating that MAS is not sending VoIP stats
     */
    protected VoipStatsUpdate voipStats = null;

    /**
     * The most recent seamless event
     * Allows null indicating that MAS is not sending seamless events
     */
    protected MasStatsSeamlessEvent seamlessEvent = null;

    /**
     * Mapping the interface indices reported by MAS(-Runner) to most recent traffic stats
     */
    private Map<Byte, MasIfaceTrafficStatsUpdate.TrafficStats> trafficStats = new HashMap<>();

    /**
     * MAS default scheduler
     */
    private Scheduler defaultScheduler = null;

    /**
     * This is true if the next VoipStats update should be ignored.
     * This is needed, because when we send SubscriptionRequest, we may receive a stale
     * VoIP stats update (from before), so we should not set the VoIP stats value to it,
     * but rather expect a more recent VoIP stats update.
     */
    private boolean ignoreFirstVoipStatsUpdate = false;

    /**
     * Creates the MasStatsBase instance
     *
     * @param masHostId The MAS host ID.
     * @param masClientRunnerDir MAS runner working directory (under app's files dir)
     * @param masClientCtrlSockName MAS runner control socket name
     */
    protected MasStatsBase(short masHostId, String masClientRunnerDir, String masClientCtrlSockName) {
        this.masHostId = masHostId;
        this.masClientRunnerDir = masClientRunnerDir;
        this.masClientCtrlSockName = masClientCtrlSockName;

        // Handlers exist from construction but receive nothing until start() registers them.
        createMsgHandlers();
    }

    /**
     * Attempts to start the MasStatsBase object.
     *
     * @param context Android Application context.
     */
    public void start(final Context context) {
        // Context is also the started flag, so null would leave the object looking stopped.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // A second start() is a no-op and keeps the first context and socket path.
        if (isStarted()) {
            return;
        }

        this.context = context;

        final File runnerDir = new File(context.getFilesDir(), masClientRunnerDir);

        // Path is resolved once per start(); it depends on the context's files dir.
        masClientCtrlSockPath = new File(runnerDir, masClientCtrlSockName).toString();

        // Register all message handlers on the MAS(-Runner) socket:
        for (final ProtocolMessageHandler msgHandler : msgHandlers) {
            // Handlers are created once in the constructor and re-registered on each start(),
            // pairing with removal in stop().
            socketMessageManager.setHandler(msgHandler);
        }

        restart();
    }

    /**
     * Stops the MasStatsBase object.
     */
    public void stop() {
        if (!isStarted()) {
            return;
        }

        for (final ProtocolMessageHandler msgHandler : msgHandlers) {
            socketMessageManager.removeHandler(msgHandler);
        }

        // Stops the socket after handlers are removed so no message is dispatched during shutdown.
        socketMessageManager.stop();

        // Cleared last; this is what makes isStarted() false and stops pending reconnects from
        // restarting the socket.
        context = null;
    }

    /**
     * Determines whether the MAS stats object is currently started.
     *
     * @return If the MAS stats object is currently started.
     */
    public boolean isStarted() {
        return context != null;
    }

    /**
     * Returns the interface index for the given interface type, as received from MAS(-Runner)
     * @param iface The interface type to get the index of
     * @return Byte interface index (or null if unknown)
     */
    private Byte getIfaceIndexForIfaceType(InterfaceType iface) {
        return ifaceIndices.get(iface);
    }

    /**
     * Returns the interface type for given interface index, as received from MAS(-Runner).
     * This is basically an inverse version of the getIfaceIndexForIfaceType() method
     * @param iface Byte interface index (or null)
     * @return InterfaceType value (or null if unknown)
     */
    private InterfaceType getIfaceTypeForIfaceIndex(Byte iface) {
        // Linear reverse lookup; with duplicate indices the first match in HashMap iteration order
        // wins. A null index never matches, giving null.
        for (final Map.Entry<InterfaceType, Byte> entry : ifaceIndices.entrySet()) {
            if (entry.getValue().equals(iface)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the latest known IfaceStatus for the given interface type
     * @param iface The interface to get status of
     * @return IfaceStatus (or null if unknown)
     */
    public IfaceStatus getStatusForIface(InterfaceType iface) {
        // An unknown type yields a null index, and the HashMap lookup with null returns null.
        return ifaceStates.get(getIfaceIndexForIfaceType(iface));
    }

    /**
     * Returns the latest known Link Stats for the given interface type
     * @param iface The interface to get link stats of
     * @return LinkStats (or null if unknown)
     */
    public LinkStatsUpdate.LinkStats getStatsForIface(InterfaceType iface) {
        return linkStats.get(getIfaceIndexForIfaceType(iface));
    }

    /**
     * Returns the latest known MAS traffic stats for the given interface type
     * @param iface The interface to get traffic stats for
     * @return TrafficStats (or null if unknown)
     */
    public MasIfaceTrafficStatsUpdate.TrafficStats getTrafficForIface(InterfaceType iface) {
        return trafficStats.get(getIfaceIndexForIfaceType(iface));
    }

    /**
     * Returns true if the MAS stats object is currently connected.
     *
     * @return True if the MAS stats object is connected.
     */
    public boolean isConnected() {
        return socketMessageManager.isConnected();
    }

    /**
     * Called when the interface statuses are updated
     */
    protected void ifaceStatesUpdated() { }

    /**
     * Called when the link status updates are received
     */
    protected void linkStatsUpdated() { }

    /**
     * Called when the VoIP stats updates are received
     */
    protected void voipStatsUpdated() { }

    /**
     * Called when the Seamless Event updates are received
     */
    protected void seamlessEventUpdated() { }

    /**
     * Called when the MAS traffic stats update is received
     */
    protected void trafficStatsUpdated() { }

    /**
     * Called when the connection to the MAS(-Runner) is established or destroyed
     */
    protected void connectionChanged() { }

    /**
     * Returns the default MAS Scheduler reported by MAS or MasRunner
     * The value will be null initially, and changed to the MAS value later
     * (if connected to MAS).
     *
     * The method is synchronized, because it may be called from another thread
     * than the one receiving the scheduler info.
     *
     * @return Scheduler algorithm currently used (or null if unknown)
     */
    protected synchronized Scheduler getDefaultScheduler() {
        return defaultScheduler;
    }

    /**
     * Creates all handlers of MAS(-Runner) messages
     * The handlers should only be created once (in the constructor)
     *
     * They are registered on the socket in start().
     */
    private void createMsgHandlers() {
        msgHandlers.add(new ProtocolMessageHandler<MasIfaceDataUpdate>(new MasIfaceDataUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceDataUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                // The MAS Iface Data update may not contain the interface type...
                // In such case, this particular update cannot be used.
                if (!message.hasIfaceType()) {
                    return;
                }

                InterfaceType ifaceType;
                final com.galvilio.protocol.auto.network.InterfaceType netIfaceType = message.getIfaceType();

                // MobileLTE and Mobile both map to Mobile, so whichever of them is reported last
                // owns the Mobile index.
                if (com.galvilio.protocol.auto.network.InterfaceType.WiFi == netIfaceType) {
                    ifaceType = InterfaceType.WiFi;
                } else if (com.galvilio.protocol.auto.network.InterfaceType.MobileLTE == netIfaceType
                        || com.galvilio.protocol.auto.network.InterfaceType.Mobile == netIfaceType) {
                    ifaceType = InterfaceType.Mobile;
                } else {
                    return; // Not an interface we support here.
                }

                // The interface index assigned by MAS:
                final Byte ifaceIndex = message.getIfaceIndex();

                // Check if we already have this interface-to-index mapping set:
                final Byte prevIndex = ifaceIndices.get(ifaceType);

                // The index is recorded the first time a type is seen, and replaced whenever a
                // later update reports a different index for the same type.
                if (prevIndex == null || !prevIndex.equals(ifaceIndex)) {
                    ifaceIndices.put(ifaceType, ifaceIndex);

                    // All three callbacks fire because stats already stored under this index
                    // become reachable through the type-based getters only now.
                    ifaceStatesUpdated();
                    linkStatsUpdated();
                    trafficStatsUpdated();

                    // The seamless event update may arrive before the iface data update.
                    // In that case its iface type could not be resolved yet, so we fill it in here.
                    final boolean ifaceIndexMatch =
                            seamlessEvent != null &&
                            seamlessEvent.getUpdate() != null &&
                            seamlessEvent.getUpdate().hasSelectedIface() &&
                            seamlessEvent.getUpdate().getSelectedIface().equals(ifaceIndex);

                    // Resolves a seamless event that arrived before its interface's data update
                    // and so got a null iface type.
                    if (ifaceIndexMatch) {
                        seamlessEvent.setIfaceType(ifaceType);
                        seamlessEventUpdated();
                    }
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceStatusUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                // Keyed by raw index, so statuses for indices with no known interface type are
                // kept but only become visible once that index is mapped.
                ifaceStates.put(message.getIfaceIndex(), message.getIfaceStatus());

                ifaceStatesUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate()) {
            @Override
            protected void receivedMessage(LinkStatsUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                final List<LinkStatsUpdate.IndexLinkStats> linkStatsUpdate = message.getLinkStats();

                for (final LinkStatsUpdate.IndexLinkStats linkMetric : linkStatsUpdate) {
                    // Entries are merged, not replaced: an index missing from this update keeps
                    // its previous stats.
                    linkStats.put(linkMetric.getLinkIndex(), linkMetric);
                }

                linkStatsUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<VoipStatsUpdate>(new VoipStatsUpdate()) {
            @Override
            protected void receivedMessage(VoipStatsUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                // The first update after sending the subscription request may be stale.
                if (ignoreFirstVoipStatsUpdate) {
                    ignoreFirstVoipStatsUpdate = false;
                    return;
                }

                if (message != null) {
                    // Restart the expiry timer of the VoIP stats:
                    handler.removeCallbacks(voipStatsTimer);
                    handler.postDelayed(voipStatsTimer, VOIP_STATS_TIMEOUT);
                    voipStats = message;
                    voipStatsUpdated();
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate()) {
            @Override
            protected void receivedMessage(SeamlessEventUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                if (message != null) {
                    // Each event replaces the previous one entirely, including any iface type
                    // already resolved for it.
                    seamlessEvent = new MasStatsSeamlessEvent(message);

                    // The seamless event update may not contain the selected interface index...
                    // When we have it, we will use it and find the iface type.
                    // If the index is not mapped yet, the iface type is set when the iface data update arrives.
                    if (message.hasSelectedIface()) {
                        // May set null when the index is not mapped yet; the MasIfaceDataUpdate
                        // handler fills it in later.
                        seamlessEvent.setIfaceType(getIfaceTypeForIfaceIndex(message.getSelectedIface()));
                    }

                    seamlessEventUpdated();
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceTrafficStatsUpdate>(
                new MasIfaceTrafficStatsUpdate()) {
            @Override
            protected void receivedMessage(MasIfaceTrafficStatsUpdate message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                final List<MasIfaceTrafficStatsUpdate.IndexTrafficStats> trafficStatsUpdate = message.getStats();

                for (final MasIfaceTrafficStatsUpdate.IndexTrafficStats trafficMetric : trafficStatsUpdate) {
                    // Same merge rule as link stats: absent indices keep their previous traffic
                    // stats.
                    trafficStats.put(trafficMetric.getIfaceIndex(), trafficMetric);
                }

                trafficStatsUpdated();
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<DefaultMasSchedulerResp>(new DefaultMasSchedulerResp()) {
            @Override
            protected void receivedMessage(DefaultMasSchedulerResp message) {
                try {
                    message.validate();
                } catch (final CodecException e) {
                    return;
                }

                // Locked on the outer instance to pair with the synchronized
                // getDefaultScheduler(), which may run on another thread.
                synchronized (MasStatsBase.this) {
                    defaultScheduler = message.getScheduler();
                }
            }
        });
    }

    /**
     * (Re)starts the MasStatsBase socket connection.
     */
    private void restart() {
        // getFilesDir() may return null in some error cases, so let's check that:
        if (context != null && context.getFilesDir() != null) {
            // Connection result arrives asynchronously via socketConnected() or
            // socketDisconnected().
            socketMessageManager.start(masClientCtrlSockPath, SocketMessageManager.LocalServerMode.FilesystemPathClient);
        }

        // Cleared on every (re)start so a flag left over from a previous connection cannot swallow
        // a valid update; sendSubscriptionRequests() sets it again once the socket connects.
        ignoreFirstVoipStatsUpdate = false;

        // Cancels a pending expiry so it cannot fire against stats from the old connection while
        // reconnecting.
        handler.removeCallbacks(voipStatsTimer);
    }

    /**
     * Sends a SubscriptionRequest to MAS (or MAS Runner).
     * The subRequestType will be set to Subscribe.
     *
     * @param subReq SubscriptionRequest to be sent, or null.
     */
    private void sendSubRequest(SubscriptionRequest subReq) {
        if (subReq != null) {
            // The request type is overwritten here, so callers need not set it.
            subReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            socketMessageManager.send(subReq, null);
        }
    }

    /**
     * Sends all SubscriptionRequests to MAS (or MAS Runner).
     * We send all requests unconditionally, and we will get updates... or we won't.
     *
     * After sending the subscription requests, we set the ignoreFirstVoipStatsUpdate flag,
     * so the next VoipStats update is ignored, remove the voipStatsTimer
     * from the handler and clear voipStats.
     *
     * @return true when the socket is connected and subscription requests have been sent,
     *         false when the socket is not connected.
     */
    private boolean sendSubscriptionRequests() {
        // Returns false without touching the VoIP state, so the ignore flag stays as restart()
        // left it.
        if (!socketMessageManager.isConnected()) {
            return false;
        }

        sendSubRequest(new MasIfaceDataSubRequest());
        sendSubRequest(new MasIfaceStatusSubRequest());
        sendSubRequest(new LinkStatsSubRequest());
        sendSubRequest(new MasIfaceTrafficStatsSubRequest());
        sendSubRequest(new VoipStatsSubRequest());
        sendSubRequest(new SeamlessEventSubRequest());

        // Set only after all six requests are queued; the next VoIP update received is dropped as
        // possibly stale, and the one after it is the first to be stored and to arm the expiry
        // timer.
        ignoreFirstVoipStatsUpdate = true;

        handler.removeCallbacks(voipStatsTimer);
        // Clearing here plus cancelling the timer means getters see no VoIP stats until a fresh
        // update arrives after the ignored one; subscribers are not notified of this clearing.
        voipStats = null;

        return true;
    }
}
