// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// the callbacks the Core makes to the app.
package org.linphone.core;

public interface CoreListener {
    void onGlobalStateChanged(Core lc, GlobalState state, String message);

    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onCallStatsUpdated(Core core, Call call, CallStats stats);

    void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String mediaEncryptionAuthenticationToken);

    void onCallCreated(Core core, Call call);

    void onTransferStateChanged(Core core, Call call, Call.State state);

    void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState regState, String message);

    void onCallLogUpdated(Core core, CallLog log);

    void onNotifyPresenceReceived(Core core, Friend friend);

    void onNetworkReachable(Core core, boolean reachable);

    void onNotifyPresenceReceivedForUriOrTel(Core core, Friend lf, String uriOrTel, PresenceModel presenceModel);

    void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message);

    void onQrcodeFound(Core core, String url);

    void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info);

    void onLogCollectionUploadProgressIndication(Core core, int progress, int total);

    void onFriendListCreated(Core core, FriendList list);

    void onFriendListRemoved(Core core, FriendList list);

    void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message);

    void onConfiguringStatus(Core core, ConfiguringState status, String message);

    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method);

    void onMessageSent(Core core, ChatRoom room, ChatMessage message);

    void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body);

    void onSubscribeReceived(Core lc, Event linphoneEvent, String subscribeEvent, Content body);

    void onDtmfReceived(Core core, Call call, int dtmf);

    void onSubscriptionStateChanged(Core core, Event ev, SubscriptionState state);

    void onPublishStateChanged(Core core, Event ev, PublishState state);

    void onBuddyInfoUpdated(Core core, Friend friend);

    void onIsComposingReceived(Core core, ChatRoom room);

    void onNewSubscriptionRequested(Core core, Friend friend, String url);

    void onChatRoomRead(Core lc, ChatRoom cr);

    void onChatRoomSubjectChanged(Core core, ChatRoom cr);

    void onChatRoomStateChanged(Core core, ChatRoom cr, ChatRoom.State state);

    void onInfoReceived(Core core, Call call, InfoMessage ifm);

    void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom room);

    void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url);

    void onReferReceived(Core core, String referTo);

    void onEcCalibrationAudioInit(Core core);

    void onEcCalibrationAudioUninit(Core core);

    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);
}
