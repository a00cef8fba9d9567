// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// a CoreListener that ignores every callback; subclasses override the ones they need.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {
    @Override
    public void onGlobalStateChanged(Core lc, GlobalState state, String message) {
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    @Override
    public void onCallStatsUpdated(Core core, Call call, CallStats stats) {
    }

    @Override
    public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String mediaEncryptionAuthenticationToken) {
    }

    @Override
    public void onCallCreated(Core core, Call call) {
    }

    @Override
    public void onTransferStateChanged(Core core, Call call, Call.State state) {
    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState regState, String message) {
    }

    @Override
    public void onCallLogUpdated(Core core, CallLog log) {
    }

    @Override
    public void onNotifyPresenceReceived(Core core, Friend friend) {
    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {
    }

    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core core, Friend lf, String uriOrTel, PresenceModel presenceModel) {
    }

    @Override
    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {
    }

    @Override
    public void onQrcodeFound(Core core, String url) {
    }

    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
    }

    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int progress, int total) {
    }

    @Override
    public void onFriendListCreated(Core core, FriendList list) {
    }

    @Override
    public void onFriendListRemoved(Core core, FriendList list) {
    }

    @Override
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message) {
    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
    }

    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
    }

    @Override
    public void onMessageSent(Core core, ChatRoom room, ChatMessage message) {
    }

    @Override
    public void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {
    }

    @Override
    public void onSubscribeReceived(Core lc, Event linphoneEvent, String subscribeEvent, Content body) {
    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event ev, SubscriptionState state) {
    }

    @Override
    public void onPublishStateChanged(Core core, Event ev, PublishState state) {
    }

    @Override
    public void onBuddyInfoUpdated(Core core, Friend friend) {
    }

    @Override
    public void onIsComposingReceived(Core core, ChatRoom room) {
    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend friend, String url) {
    }

    @Override
    public void onChatRoomRead(Core lc, ChatRoom cr) {
    }

    @Override
    public void onChatRoomSubjectChanged(Core core, ChatRoom cr) {
    }

    @Override
    public void onChatRoomStateChanged(Core core, ChatRoom cr, ChatRoom.State state) {
    }

    @Override
    public void onInfoReceived(Core core, Call call, InfoMessage ifm) {
    }

    @Override
    public void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom room) {
    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
    }

    @Override
    public void onReferReceived(Core core, String referTo) {
    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {
    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {
    }

    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }
}
