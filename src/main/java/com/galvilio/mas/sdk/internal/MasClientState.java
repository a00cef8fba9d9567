package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.SubscriptionRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkSlowUpdate;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceStatusUpdate;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.RecentOutgoingPacketsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivitySubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelActivityUpdate;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateSubRequest;
import com.galvilio.protocol.auto.ctrl.mas.TunnelIfaceStateUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.quality.QNS;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to keep track of the state of the MAS service.
 * <p/>
 * All getter methods of this class are non-blocking, which means they will NOT attempt to establish connection
 * to the MAS service, and instead will use cached values that they already have.
 * Every time a new status is received from the MAS service, the appropriate callback method will be called too.
 */
public class MasClientState
{
    private static final String TAG = MasClientState.class.getName();

    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    private final Map<InterfaceType, IfaceStatus> ifaceStates = new HashMap<>();
    private final Map<InterfaceType, IfaceQuality> ifaceQualities = new HashMap<>();

    private boolean tunnelActive = false;
    private boolean hasRecentOutgoingPackets = false;
    private boolean seamlessReplicating = false;
    private InterfaceType seamlessSelectedIface = null;
    final private MasServiceStateObserver observer = new MasServiceStateObserver();

    private SocketMessageManager messageManager = null;

    /**
     * Creates MasClientState object
     */
    public MasClientState()
    {
        // The handlers are created once and reused on every register() call, so removeHandler in
        // unregister() gets the same instances that were set.
        clear();
        createMsgHandlers();
    }

    /**
     * Clears the state of this object.
     * <p/>
     * This method does not notify the registered listeners about interfaces (Connected interfaces from the list)
     * being disconnected (nor isTunnelActive going false)!
     */
    public void clear()
    {
        // Only the interface map and the tunnel flag are reset. Qualities, seamless state,
        // outgoing-packet flag and the observer's flags keep their values.
        ifaceStates.clear();
        tunnelActive = false;
    }

    private void createMsgHandlers()
    {
        msgHandlers.add(new ProtocolMessageHandler<TunnelActivityUpdate>(new TunnelActivityUpdate())
        {
            @Override
            protected void receivedMessage(TunnelActivityUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    Logger.e(TAG, "Unable to validate TunnelActivityUpdate: " + msg.toString());
                    return;
                }

                // Messages without the flag are ignored, so the cached value and listeners stay
                // unchanged.
                if (msg.hasIsActive()) {
                    Logger.d(TAG, "Received TunnelActivityUpdate message. IsActive: " + msg.getIsActive());

                    handleTunnelActivityUpdate(msg);
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<RecentOutgoingPacketsUpdate>(new RecentOutgoingPacketsUpdate())
        {
            @Override
            protected void receivedMessage(RecentOutgoingPacketsUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    Logger.e(TAG, "Unable to validate OutgoingPacketsUpdate: " + msg.toString());
                    return;
                }

                // Messages without the flag are ignored, so the cached value and listeners stay
                // unchanged.
                if (msg.hasHasRecentOutgoingPackets()) {
                    Logger.d(TAG, "Received OutgoingPacketsUpdate message. HasOutgoingPackets: "
                            + msg.getHasRecentOutgoingPackets());

                    handleRecentOutgoingPacketsUpdate(msg);
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<MasIfaceStatusUpdate>(new MasIfaceStatusUpdate())
        {
            @Override
            protected void receivedMessage(MasIfaceStatusUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    Logger.e(TAG, "Unable to validate MasIfaceStatusUpdate: " + msg.toString());
                    return;
                }

                InterfaceType ifaceType;

                // getEnumFromIndex returns null for unknown indexes, so such messages are dropped
                // here before reaching the handler.
                ifaceType = InterfaceType.getEnumFromIndex(msg.getIfaceIndex());

                if (ifaceType != null) {
                    Logger.d(TAG, "Received MasIfaceStatusChanged message."
                            + " Host ID: " + msg.getHostId()
                            + "; IfaceIndex: " + msg.getIfaceIndex()
                            + "; IfaceType: " + ifaceType.toString()
                            + "; IfaceStatus: " + msg.getIfaceStatus());

                    handleMasIfaceStatusUpdate(msg, ifaceType);
                }
                else {
                    Logger.d(TAG, "Received interface ID in MasIfaceStatusChanged message (" + msg.getIfaceIndex()
                                    + ") maps to null interface type; Ignoring");
                }
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<TunnelIfaceStateUpdate>(new TunnelIfaceStateUpdate())
        {
            @Override
            protected void receivedMessage(TunnelIfaceStateUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    Logger.e(TAG, "Unable to validate TunnelIfaceStateUpdate: " + msg.toString());
                    return;
                }

                Logger.d(TAG, "Received TunnelIfaceStateUpdate message."
                        + " IsInitialized: " + msg.getIsInitialized()
                        + "; IsEnabled: " + msg.getIsEnabled()
                        + "; " + msg.getAddresses().size() + " tunnel addresses");

                handleTunnelIfaceStateUpdate(msg);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkStatsUpdate>(new LinkStatsUpdate())
        {
            @Override
            protected void receivedMessage(LinkStatsUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    Logger.e(TAG, "Unable to validate LinkStatsUpdate: " + msg.toString());
                    return;
                }

                handleLinkStatsUpdate(msg);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<SeamlessEventUpdate>(new SeamlessEventUpdate())
        {
            @Override
            protected void receivedMessage(SeamlessEventUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    // Messages that fail validation are dropped without logging, unlike the other
                    // handlers.
                    return;
                }

                Logger.d(TAG, "Received SeamlessEventUpdate message."
                        + " SelectedIface: " + msg.getSelectedIface()
                        + "; IsReplicating: " + msg.getIsReplicating());

                handleSeamlessEventUpdate(msg);
            }
        });

        msgHandlers.add(new ProtocolMessageHandler<LinkSlowUpdate>(new LinkSlowUpdate())
        {
            @Override
            protected void receivedMessage(LinkSlowUpdate msg)
            {
                try {
                    msg.validate();
                }
                catch(CodecException ex) {
                    // Messages that fail validation are dropped without logging, unlike the other
                    // handlers.
                    return;
                }

                Logger.d(TAG, "Received LinkSlowUpdate message. SlowIfaceIndex: " + msg.getSlowIfaceIndex());

                handleLinkSlowUpdate(msg);
            }
        });
    }

    /**
     * Called when MAS sends us this message to indicate that the tunnel connection
     * is active (or inactive).
     * <p/>
     * This method needs to notify any registered listeners if the internal state of this object
     * is changed.
     *
     * @param msg Message received from the MAS service
     */
    private void handleTunnelActivityUpdate(TunnelActivityUpdate msg)
    {
        // Listeners are notified only when the value actually flips, not on every message.
        if (tunnelActive != msg.getIsActive()) {
            tunnelActive = msg.getIsActive();

            // Notify listeners:
            Logger.d(TAG, "isTunnelActiveChanged; isActive=" + tunnelActive);
            isTunnelActiveChanged(tunnelActive);
        }
    }

    /**
     * Called when MAS sends us this message to indicate whether there are any fresh outgoing packets
     *
     * @param msg Message received from the MAS service
     */
    private void handleRecentOutgoingPacketsUpdate(RecentOutgoingPacketsUpdate msg)
    {
        if (hasRecentOutgoingPackets != msg.getHasRecentOutgoingPackets()) {
            hasRecentOutgoingPackets = msg.getHasRecentOutgoingPackets();

            // Notify listeners:
            Logger.d(TAG, "hasRecentOutgoingPacketsChanged; hasRecentOutgoingPackets=" + hasRecentOutgoingPackets);
            hasRecentOutgoingPacketsChanged(hasRecentOutgoingPackets);
        }
    }

    /**
     * Called when MAS sends us this message to indicate a change in the state of a single interface
     * <p/>
     * This method needs to notify any registered listeners if the internal state of this object
     * is changed.
     *
     * @param msg Message received from the MAS service
     */
    private void handleMasIfaceStatusUpdate(MasIfaceStatusUpdate msg, InterfaceType ifaceType)
    {
        // Only Connected and Connecting are kept in the map. Any other status removes the
        // interface and reports it with a null status.
        if (msg.getIfaceStatus() == IfaceStatus.Connected || msg.getIfaceStatus() == IfaceStatus.Connecting) {
            IfaceStatus prevState = ifaceStates.get(ifaceType);

            if (prevState == null || !prevState.equals(msg.getIfaceStatus())) {
                ifaceStates.put(ifaceType, msg.getIfaceStatus());

                Logger.d(TAG, "ifaceStateUpdated; type=" + ifaceType.toString()
                        + "; state=" + msg.getIfaceStatus().toString());
                ifaceStateUpdated(ifaceType, msg.getIfaceStatus());
            }
        }
        else if (ifaceStates.containsKey(ifaceType)) {
            ifaceStates.remove(ifaceType);

            Logger.d(TAG, "ifaceStateUpdated; type=" + ifaceType.toString() + "; state=" + null);
            ifaceStateUpdated(ifaceType, null);
        }

        // Connectivity is recomputed after every status message, even when the map did not change.
        // The observer only notifies when the derived state actually differs.
        boolean hasMasConnection = false;

        for (Map.Entry<InterfaceType, IfaceStatus> entry : ifaceStates.entrySet()) {
            if (entry.getValue() == IfaceStatus.Connected) {
                hasMasConnection = true;
                break;
            }
        }

        Logger.d(TAG, "MasClient connectivity changed: " + (hasMasConnection ? "has" : "no") + " MAS connection");
        observer.setHasMasConnection(hasMasConnection);
    }

    /**
     * Called when MAS sends us this message to notify about the current state of the tunnel interface.
     * <p/>
     * This method needs to notify any registered listeners if the internal state of this object
     * is changed.
     *
     * @param msg Message received from the MAS service
     */
    private void handleTunnelIfaceStateUpdate(TunnelIfaceStateUpdate msg)
    {
        // Only emptiness matters here. The tunnel addresses themselves are not stored.
        boolean hasAddr = (!msg.getAddresses().isEmpty());

        Logger.d(TAG, "MasClient state changed: " + (hasAddr ? "has" : "no") + " addresses; "
                + " tunnel is " + (msg.getIsEnabled() ? "" : "not ") + "enabled");
        observer.setHasAddresses(hasAddr);
        observer.setTunnelEnabled(msg.getIsEnabled());
    }

    /**
     * Called when MAS sends a message with the current link stats (quality data)
     *
     * @param msg Message containing quality update
     */
    private void handleLinkStatsUpdate(LinkStatsUpdate msg)
    {
        // Saving the indexes and quality states of all changed interfaces separately,
        // for notification:
        Map<InterfaceType, IfaceQuality> changedQualities = new HashMap<>();

        for (LinkStatsUpdate.IndexLinkStats ls : msg.getLinkStats()) {
            InterfaceType iType = InterfaceType.getEnumFromIndex(ls.getLinkIndex());

            // Indexes with no matching InterfaceType are skipped. They are neither cached nor
            // reported as changed.
            if (iType == null) {
                // Invalid interface...
                continue;
            }

            // These defaults are used when a field is absent from the message. For example, stats
            // carrying only a link RTT of 50 give latency 50, jitter -1, packet loss 0, and 99 for
            // each of the three signal values.
            int packetLoss = 0;
            int latency = -1;
            int jitter = -1;
            int wifiRssi = 99;
            int mobileSignalStrength = 99;
            int mobileErrorRate = 99;

            if (ls.hasClient()) {
                SchedulerLinkStats schedulerLinkStats = ls.getClient();

                if (schedulerLinkStats.hasPacketLoss()) {
                    packetLoss = schedulerLinkStats.getPacketLoss();
                }
            }

            if (ls.hasClientSpecific()) {
                if (ls.getClientSpecific().hasLinkRtt()) {
                    latency = ls.getClientSpecific().getLinkRtt();
                }

                if (ls.getClientSpecific().hasLinkJitter()) {
                    jitter = ls.getClientSpecific().getLinkJitter();
                }

                if (ls.getClientSpecific().hasWifiRssi()) {
                    wifiRssi = ls.getClientSpecific().getWifiRssi();
                }

                if (ls.getClientSpecific().hasGsmSignalStrength()) {
                    mobileSignalStrength = ls.getClientSpecific().getGsmSignalStrength();
                }

                if (ls.getClientSpecific().hasGsmBitErrorRate()) {
                    mobileErrorRate = ls.getClientSpecific().getGsmBitErrorRate();
                }
            }

            QualityMetrics newMetrics = new QualityMetrics(latency,
                                                            jitter,
                                                            packetLoss,
                                                            wifiRssi,
                                                            mobileSignalStrength,
                                                            mobileErrorRate);

            // The MOS scores are computed only from latency, jitter and packet loss. The signal
            // values are stored in the metrics but do not affect the score.
            double mosWeb = QNS.getMosWeb(latency, jitter, packetLoss);
            double mosVoip = QNS.getMosVoip(latency, jitter, packetLoss);
            double mosVideo = QNS.getMosVideo(latency, jitter, packetLoss);

            int qns = QNS.getQnsMos(mosWeb, mosVoip, mosVideo);

            QualityScore qualityScore = new QualityScore(qns, mosWeb, mosVoip, mosVideo);

            IfaceQuality newQuality = new IfaceQuality(iType, newMetrics, qualityScore);
            // The cached quality per interface is replaced, never merged. Interfaces missing from
            // this message keep their previous entry.
            ifaceQualities.put(iType, newQuality);

            // Update changed qualities:
            changedQualities.put(iType, newQuality);
        }

        StringBuilder sb = new StringBuilder();
        for (InterfaceType type : changedQualities.keySet()) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append(type.toString());
        }

        Logger.d(TAG, "masQualityUpdated; changedTypes=" + sb.toString());
        // The callback is called even if no entries were usable, in which case it receives an
        // empty map.
        masQualityUpdated(changedQualities);
    }

    /**
     * Called when MAS sends a new "Seamless Event" message
     *
     * @param msg Message received from MAS
     */
    private void handleSeamlessEventUpdate(SeamlessEventUpdate msg)
    {
        InterfaceType type = null;

        // While MAS is replicating, the selected interface is reported as null even if the message
        // names one. An index with no matching type also yields null.
        if (msg.hasSelectedIface() && !msg.getIsReplicating()) {
            type = InterfaceType.getEnumFromIndex(msg.getSelectedIface());
        }

        // ObjectUtils.equals handles the null on either side, so a change to or from "no selected
        // interface" is still reported.
        if (!ObjectUtils.equals(this.seamlessSelectedIface, type)) {
            this.seamlessSelectedIface = type;

            Logger.d(TAG, "masSeamlessSelectedIfaceUpdated; selectedIface=" + type);
            masSeamlessSelectedIfaceUpdated(seamlessSelectedIface);
        }

        // The selected-interface callback runs before the replicating callback. A listener reading
        // getSeamlessIsReplicating() from the first callback still sees the old value.
        if (this.seamlessReplicating != msg.getIsReplicating()) {
            this.seamlessReplicating = msg.getIsReplicating();

            Logger.d(TAG, "masSeamlessReplicatingUpdated; isReplicating=" + this.seamlessReplicating);
            masSeamlessReplicatingUpdated(this.seamlessReplicating);
        }
    }

    /**
     * Called when MAS sends us a "LinkSlowUpdate" message, notifying
     * that the interface specified in that message is slow.
     *
     * @param msg Message received from MAS
     */
    private void handleLinkSlowUpdate(LinkSlowUpdate msg)
    {
        if (msg.hasSlowIfaceIndex()) {
            // The index is not checked here. If it has no matching type, masLinkSlow receives
            // null.
            masLinkSlow(InterfaceType.getEnumFromIndex(msg.getSlowIfaceIndex()));
        }
    }

    /**
     * This method should be called by the MasClient whenever the control socket
     * is connected or disconnected.
     *
     * @param connected True if the ctrl socket is connected, false otherwise
     */
    public void setCtrlSockConnected(boolean connected)
    {
        Logger.d(TAG, "MasClient state changed: ctrl sock " + (connected ? "" : "not ") + "connected");
        observer.setCtrlSockConnected(connected);
    }

    /**
     * Sends subscription requests to the given socket manager.
     * <p/>
     * This method does not check whether the subscriptions were successful.
     *
     * @param socketManager Socket manager to send the subscription request to.
     *
     * @return True if successful, false otherwise (not connected)
     */
    public boolean sendSubscriptionRequests(SocketMessageManager socketManager)
    {
        boolean status = false;

        // Nothing is sent when the manager is null or disconnected, and false is returned. True
        // only means the sends were issued, not that any were accepted.
        if (socketManager != null && socketManager.isConnected()) {
            MasIfaceStatusSubRequest msisreq = new MasIfaceStatusSubRequest();
            TunnelActivitySubRequest tasreq = new TunnelActivitySubRequest();
            TunnelIfaceStateSubRequest tissreq = new TunnelIfaceStateSubRequest();
            RecentOutgoingPacketsSubRequest ropreq = new RecentOutgoingPacketsSubRequest();

            msisreq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            tasreq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            tissreq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            ropreq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);

            socketManager.send(msisreq, null);
            socketManager.send(tasreq, null);
            socketManager.send(tissreq, null);
            socketManager.send(ropreq, null);

            status = true;
        }

        return status;
    }

    /**
     * Sends subscription requests to the LinkStatsSubRequest, SeamlessEventSubRequest
     * and LinkSlowSubRequest request types to the given manager. These should be used
     * to receive the corresponding update messages.
     *
     * @param socketManager Socket manager to send the subscription requests to.
     *
     * @return True if successful, false otherwise (not connected)
     */
    public boolean startQualitySubscriptions(SocketMessageManager socketManager)
    {
        boolean status = false;

        // Nothing is sent when the manager is null or disconnected, and false is returned.
        if (socketManager != null && socketManager.isConnected()) {
            LinkStatsSubRequest lstsReq = new LinkStatsSubRequest();
            SeamlessEventSubRequest seReq = new SeamlessEventSubRequest();
            LinkSlowSubRequest lslwReq = new LinkSlowSubRequest();

            lstsReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            seReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);
            lslwReq.setSubRequestType(SubscriptionRequest.ReqType.Subscribe);

            socketManager.send(lstsReq, null);
            socketManager.send(seReq, null);
            socketManager.send(lslwReq, null);

            status = true;
        }

        return status;
    }

    /**
     * Sends unsubscribe requests to the LinkStatsSubRequest, SeamlessEventSubRequest
     * and LinkSlowSubRequest request types to the given manager. These should be used
     * to stop receiving the corresponding update messages.
     * <p/>
     * The caller should clear its corresponding buffers and call the corresponding callbacks
     * (e.g. masQualityUpdated() for quality updates).
     *
     * @param socketManager Socket manager to send the requests to.
     *
     * @return True if successful, false otherwise (not connected)
     */
    public boolean stopQualitySubscriptions(SocketMessageManager socketManager)
    {
        boolean status = false;

        // Cached qualities and seamless state are not cleared here.
        if (socketManager != null && socketManager.isConnected()) {
            LinkStatsSubRequest lstsReq = new LinkStatsSubRequest();
            SeamlessEventSubRequest seReq = new SeamlessEventSubRequest();
            LinkSlowSubRequest lslwReq = new LinkSlowSubRequest();

            lstsReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);
            seReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);
            lslwReq.setSubRequestType(SubscriptionRequest.ReqType.Unsubscribe);

            socketManager.send(lstsReq, null);
            socketManager.send(seReq, null);
            socketManager.send(lslwReq, null);

            status = true;
        }

        return status;
    }

    /**
     * This method should be called every time the MAS service connects successfully.
     * It registers itself as a handler for the messages that it should receive from the MAS service.
     *
     * @param socketManager Socket manager to register the message handlers with
     */
    public void register(SocketMessageManager socketManager)
    {
        // Registering with the manager already in use is a no-op, which avoids adding the handlers
        // twice. A different manager first has the handlers removed from the old one.
        if (socketManager != null && messageManager != socketManager) {
            // Unregister from previous socket manager:
            unregister();

            messageManager = socketManager;

            for (ProtocolMessageHandler msgHandler : msgHandlers) {
                messageManager.setHandler(msgHandler);
            }
        }
    }

    /**
     * This method should be called every time the MAS service disconnects.
     * It removes itself from the list of registered handlers.
     */
    public void unregister()
    {
        // After this, messageManager is null, so a later register() with any manager installs the
        // handlers again.
        if (messageManager != null) {
            for (ProtocolMessageHandler msgHandler : msgHandlers) {
                messageManager.removeHandler(msgHandler);
            }

            messageManager = null;
        }
    }

    /**
     * This method returns the state of the MAS tunnel.
     *
     * @return True if the tunnel is active
     */
    public boolean isTunnelActive()
    {
        return tunnelActive;
    }

    /**
     * This method returns true if any recent outgoing packets were sent by the MAS client
     *
     * @return True if there were recent outgoing packets
     */
    public boolean hasRecentOutgoingPackets()
    {
        return hasRecentOutgoingPackets;
    }

    /**
     * This method returns a map with interfaces that are either in Connected
     * or Connecting state.
     *
     * @return map of interfaces that are in Connected or Connecting state
     */
    public Map<InterfaceType, IfaceStatus> getIfaceStates()
    {
        // This returns the map field itself, so it reflects later updates. It holds only Connected
        // or Connecting entries.
        return ifaceStates;
    }

    /**
     * This method tells whether the tunnel interface is enabled or not.
     *
     * @return True if the tunnel iface is enabled, false otherwise.
     */
    public boolean isTunnelEnabled()
    {
        return observer.isTunnelEnabled();
    }

    public MasServiceState getMasServiceState()
    {
        return observer.getState();
    }

    public MasServiceConnectivityState getMasServiceConnectivityState()
    {
        return observer.getConnectivity();
    }

    /**
     * Returns last quality event received from the MAS.
     *
     * @param iType Interface type for which the quality event should be returned
     *
     * @return Last received quality event, or null if there were no quality updates since MAS subscription.
     */
    public IfaceQuality getIfaceQuality(InterfaceType iType)
    {
        // Returns null for interfaces with no usable stats received yet.
        return ifaceQualities.get(iType);
    }

    /**
     * Returns the current state of "replicating" variable, as set or cleared by the MAS service.
     *
     * @return True if the MAS service decided to duplicate packets via the backup interface.
     */
    public boolean getSeamlessIsReplicating()
    {
        return seamlessReplicating;
    }

    /**
     * Returns the interface type that MAS uses as the best interface right now for all your packets.
     * <p/>
     * Normally this would be the same as the current default interface, but:
     * 1. It is possible the MAS service uses a different interface as the best right now
     * (e.g. "secondary" in some cases), or
     * 2. MAS duplicates packets via a secondary interface, so this is not the "best" interface
     * anymore.
     *
     * @return Interface that is currently considered the best interface.
     */
    public InterfaceType getSeamlessSelectedIface()
    {
        return seamlessSelectedIface;
    }

    /**
     * Callback method to indicate whether the MAS service has an active connection
     *
     * @param isActive True if the MAS has an active tunnel, false if the tunnel went down
     */
    protected void isTunnelActiveChanged(boolean isActive)
    {
        // Do nothing...
    }

    /**
     * Callback method to indicate whether the MAS service has any recent outgoing packets
     *
     * @param hasRecentOutgoingPackets True if there are outgoing packets recently sent by the MAS service
     */
    protected void hasRecentOutgoingPacketsChanged(boolean hasRecentOutgoingPackets)
    {
        // Do nothing...
    }

    /**
     * This method is called when the state of one of the interfaces changes.
     *
     * @param iType  Interface type of the interface that has been modified
     * @param status New state of the changed interface. Will be null if that interface
     *               does not exist anymore.
     */
    protected void ifaceStateUpdated(InterfaceType iType, IfaceStatus status)
    {
        // Do nothing...
    }

    /**
     * This method is called when the MAS state is updated.
     *
     * @param state the state MAS service is currently in
     */
    protected void masServiceStateUpdated(MasServiceState state)
    {
        // Do nothing...
    }

    /**
     * This method is called when the MAS CONNECTIVITY state is updated.
     *
     * @param connState the connectivity state MAS service is currently in
     */
    protected void masConnectivityStateUpdated(MasServiceConnectivityState connState)
    {
        // Do nothing...
    }

    /**
     * The method is called when we receive quality statistics from the MAS service.
     *
     * @param updatedQualityScores Quality scores that have been updated (typically all of them)
     */
    protected void masQualityUpdated(Map<InterfaceType, IfaceQuality> updatedQualityScores)
    {
        // Do nothing...
    }

    /**
     * The method is called when we receive a seamless replication event with "isReplicating" flag
     * from the MAS service.
     *
     * @param isReplicating New value of the "isReplicating" field of the seamless event. True if
     *                      MAS decided that replicating the packets is a good idea right now, or false
     *                      if it is not replicating them anymore.
     */
    protected void masSeamlessReplicatingUpdated(boolean isReplicating)
    {
        // Do nothing...
    }

    /**
     * The method is called when we receive a seamless replication event from the MAS service
     * that includes a selected interface (or tells us that there is no selected interface anymore).
     *
     * @param selectedIface Interface type that MAS uses as the best interface right now for to all packets.
     *                      Can be null to indicate that MAS does not have a selected interface anymore.
     */
    protected void masSeamlessSelectedIfaceUpdated(InterfaceType selectedIface)
    {
        // Do nothing...
    }

    /**
     * The method is called when MAS notifies that the link with a particular interface
     * is performing poorly
     *
     * @param slowIface Interface type that MAS has marked as "slow"
     */
    protected void masLinkSlow(InterfaceType slowIface)
    {
        // Do nothing...
    }

    /**
     * Objects of this class store the following pieces of information:
     * * Whether or not object is connected to MAS service
     * * Whether or not there are tunnel addresses
     * * Whether or not tunnel is enabled
     * * Whether or not there are any connected interfaces that still can be used
     * <p/>
     * Whenever any of those items changes, outcome of the MAS service state is re-evaluated
     * and its callback is called if needed.
     */
    private class MasServiceStateObserver
    {
        /**
         * These initial values match what update() derives from all-false flags, so no callback
         * fires until some input changes the result.
         */
        private MasServiceState state = MasServiceState.NotReady;
        private MasServiceConnectivityState connState = MasServiceConnectivityState.NotConnected;
        private boolean ctrlSockConnected = false;
        private boolean hasAddresses = false;
        private boolean hasMasConnection = false;
        private boolean tunnelEnabled = false;

        /**
         * Every setter ends here. Both derived states are recomputed from all four flags, and each
         * callback runs at most once per call.
         */
        private void update()
        {
            final MasServiceState newState;
            final MasServiceConnectivityState newConnState;

            // State depends only on the socket and the addresses. Socket up with tunnel addresses
            // gives Ready, socket up without addresses gives Limited, and socket down gives
            // NotReady whatever else is set.
            if (ctrlSockConnected) {
                if (!ctrlSockConnected || hasAddresses) {
                    newState = MasServiceState.Ready;
                }
                else {
                    newState = MasServiceState.Limited;
                }
            }
            else {
                newState = MasServiceState.NotReady;
            }

            // The callback fires only on a real change, so repeated setter calls with the same
            // inputs produce no notifications.
            if (state != newState) {
                Logger.d(TAG, "MasServiceState changed: " + newState.toString());
                state = newState;
                masServiceStateUpdated(newState);
            }

            // Connectivity is decided in this order: Connected needs the socket, a connected
            // interface and an enabled tunnel. If the socket is down, or the tunnel is enabled but
            // no interface is Connected, the result is NotConnected. The only remaining case is
            // socket up with the tunnel disabled, which gives Disabled.
            if (ctrlSockConnected && hasMasConnection && tunnelEnabled) {
                newConnState = MasServiceConnectivityState.Connected;
            }
            else if (!ctrlSockConnected || tunnelEnabled) {
                newConnState = MasServiceConnectivityState.NotConnected;
            }
            else {
                newConnState = MasServiceConnectivityState.Disabled;
            }

            if (connState != newConnState) {
                Logger.d(TAG, "MasServiceConnectivityState changed: " + newConnState.toString());
                connState = newConnState;
                masConnectivityStateUpdated(newConnState);
            }
        }

        public MasServiceState getState()
        {
            return state;
        }

        public MasServiceConnectivityState getConnectivity()
        {
            return connState;
        }

        public void setCtrlSockConnected(boolean ctrlSockConnected)
        {
            this.ctrlSockConnected = ctrlSockConnected;

            // A lost control socket also drops the address and MAS-connection flags, so a
            // reconnect starts from Limited/NotConnected until fresh updates arrive. tunnelEnabled
            // is kept as it was.
            if (!ctrlSockConnected) {
                this.hasAddresses = false;
                this.hasMasConnection = false;
            }

            update();
        }

        public void setHasAddresses(boolean hasAddresses)
        {
            this.hasAddresses = hasAddresses;
            update();
        }

        public void setHasMasConnection(boolean hasMasConnection)
        {
            this.hasMasConnection = hasMasConnection;
            update();
        }

        public boolean isTunnelEnabled()
        {
            return tunnelEnabled;
        }

        public void setTunnelEnabled(boolean tunnelEnabled)
        {
            this.tunnelEnabled = tunnelEnabled;
            update();
        }
    }
}
