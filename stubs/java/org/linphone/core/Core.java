// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// the engine itself. There is no network or audio: accounts, registrations and calls live in memory.
// Like the real engine, work that the network would answer is queued and carried out by iterate(),
// which the app calls on a timer (LinphoneManager), and every change is told to the registered
// CoreListeners. Each step of a call takes one iterate():
//   outgoing: OutgoingInit (at once) -> OutgoingProgress -> OutgoingRinging -> Connected -> StreamsRunning
//             (the far end always answers); with the network unreachable: OutgoingInit -> Error -> Released.
//   incoming: receiveIncomingCall() -> IncomingReceived; accept -> Connected -> StreamsRunning.
//   pause -> Paused, resume -> StreamsRunning, terminate -> End (at once) -> Released.
// An account registers (Progress -> Ok) when credentials for its user were added, else it fails.
// Mute, microphone gain, echo cancellation, DTMF tones and codec choices are kept on the Core/Call where they can be read.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    public enum LogCollectionUploadState {
    }

    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<Call> conference = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    /**
     * A fixed list of four audio codecs, whereas the real engine lists the codecs its build
     * provides.
     */
    private final PayloadType[] audioPayloadTypes = {
            new PayloadType("opus", 48000, true),
            new PayloadType("PCMU", 8000, true),
            new PayloadType("PCMA", 8000, true),
            new PayloadType("G722", 8000, false),
    };
    private volatile ProxyConfig defaultProxyConfig;
    private volatile boolean networkReachable = true;
    private volatile boolean micEnabled = true;
    private volatile float micGainDb;
    private volatile boolean echoCancellationEnabled = true;
    private volatile boolean videoCaptureEnabled;
    private volatile boolean videoDisplayEnabled;
    private volatile int missedCallsCount;
    private volatile char playingDtmf;

    Core() {
    }

    // ---- listeners and the event loop

    public void addListener(CoreListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    /** Carries out the work queued before this call; work it queues in turn waits for the next call. */
    public void iterate() {
        for (int n = pending.size(); n > 0; n--) {
            Runnable work = pending.poll();
            if (work == null) break;
            work.run();
        }
    }

    /**
     * Stops the engine: the work still queued, such as the release of calls just ended, is carried out
     * at once; a call still up (one that came in with that work, too) ends and is released, and no work
     * is left for a later iterate().
     */
    public void stop() {
        iterate();
        terminateAllCalls();
        iterate();
        pending.clear();
    }

    private void post(Runnable work) {
        pending.add(work);
    }

    // ---- accounts and registration

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public int addProxyConfig(ProxyConfig cfg) {
        if (cfg.getIdentityAddress() == null || cfg.getServerAddr() == null) return -1;
        if (!proxyConfigs.contains(cfg)) proxyConfigs.add(cfg);
        applyProxyConfig(cfg);
        return 0;
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void clearProxyConfig() {
        for (ProxyConfig cfg : proxyConfigs) {
            // Registered accounts are marked Cleared at once, in this same call; the real engine
            // unregisters through the network, and the Cleared state arrives later through
            // iterate().
            if (cfg.getState() == RegistrationState.Ok) setRegistrationState(cfg, RegistrationState.Cleared, "Unregistration done");
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public void refreshRegisters() {
        for (ProxyConfig cfg : proxyConfigs) register(cfg);
    }

    public void setNetworkReachable(boolean reachable) {
        if (reachable == networkReachable) return;
        networkReachable = reachable;
        for (CoreListener l : listeners) l.onNetworkReachable(this, reachable);
        if (reachable) {
            refreshRegisters();
        } else {
            for (ProxyConfig cfg : proxyConfigs) setRegistrationState(cfg, RegistrationState.None, "Network unreachable");
        }
    }

    void applyProxyConfig(ProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) return;
        if (cfg.registerEnabled()) {
            register(cfg);
        } else if (cfg.getState() == RegistrationState.Ok) {
            setRegistrationState(cfg, RegistrationState.Cleared, "Unregistration done");
        }
    }

    private void register(ProxyConfig cfg) {
        if (!cfg.registerEnabled() || !networkReachable) return;
        setRegistrationState(cfg, RegistrationState.Progress, "Refresh registration");
        post(() -> {
            if (!proxyConfigs.contains(cfg) || !networkReachable) return;
            if (findAuthInfo(cfg.getIdentityAddress()) != null) {
                setRegistrationState(cfg, RegistrationState.Ok, "Registration successful");
            } else {
                setRegistrationState(cfg, RegistrationState.Failed, "Unauthorized");
            }
        });
    }

    private AuthInfo findAuthInfo(Address identity) {
        for (AuthInfo info : authInfos) {
            boolean userMatches = info.getUsername() != null && info.getUsername().equals(identity.getUsername());
            boolean domainMatches = info.getDomain() == null || info.getDomain().equals(identity.getDomain());
            if (userMatches && domainMatches && info.getPassword() != null && !info.getPassword().isEmpty()) return info;
        }
        return null;
    }

    private void setRegistrationState(ProxyConfig cfg, RegistrationState state, String message) {
        cfg.setState(state);
        if (Factory.debugMode) android.util.Log.d(Factory.debugTag, "registration " + cfg.getIdentityAddress() + ": " + state + " (" + message + ")");
        for (CoreListener l : listeners) l.onRegistrationStateChanged(this, cfg, state, message);
    }

    // ---- calls

    public CallParams createCallParams(Call call) {
        return call != null && call.getCurrentParams() != null ? call.getCurrentParams().copy() : new CallParams();
    }

    /** Calls the address from the default account; null when there is no account to call from. */
    public Call inviteAddressWithParams(Address to, CallParams params) {
        ProxyConfig cfg = defaultProxyConfig;
        if (cfg == null || to == null) return null;
        Call call = new Call(this, Call.Dir.Outgoing, cfg.getIdentityAddress(), to, params != null ? params.copy() : new CallParams());
        calls.add(call);
        for (CoreListener l : listeners) l.onCallCreated(this, call);
        setCallState(call, Call.State.OutgoingInit, "Starting outgoing call");
        if (!networkReachable) {
            post(() -> fail(call, new ErrorInfo(503, "I/O error", Reason.IOError, new ErrorInfo(0, null, Reason.None, null))));
        } else {
            progressOutgoing(call);
        }
        return call;
    }

    private void progressOutgoing(Call call) {
        post(() -> {
            switch (call.getState()) {
                case OutgoingInit:
                    setCallState(call, Call.State.OutgoingProgress, "Outgoing call in progress");
                    progressOutgoing(call);
                    break;
                case OutgoingProgress:
                    setCallState(call, Call.State.OutgoingRinging, "Remote ringing");
                    progressOutgoing(call);
                    break;
                case OutgoingRinging:
                    call.getCallLog().connected();
                    setCallState(call, Call.State.Connected, "Connected");
                    startStreams(call);
                    break;
                default:
                    break;
            }
        });
    }

    private void startStreams(Call call) {
        post(() -> {
            if (call.getState() == Call.State.Connected) setCallState(call, Call.State.StreamsRunning, "Streams running");
        });
    }

    /**
     * Stand-in only: the SIP server hands the default account an INVITE from the given address (as it
     * does once the account is registered). The call rings at the next iterate().
     */
    public Call receiveIncomingCall(String fromUri) {
        ProxyConfig cfg = defaultProxyConfig;
        if (cfg == null || cfg.getState() != RegistrationState.Ok) {
            throw new IllegalStateException("no registered account to receive a call on");
        }
        Address from = Address.parse(fromUri);
        if (from == null) throw new IllegalArgumentException("not a SIP address: " + fromUri);
        Call call = new Call(this, Call.Dir.Incoming, from, cfg.getIdentityAddress(), new CallParams());
        post(() -> {
            calls.add(call);
            for (CoreListener l : listeners) l.onCallCreated(this, call);
            setCallState(call, Call.State.IncomingReceived, "Incoming call");
        });
        return call;
    }

    int accept(Call call, CallParams params) {
        if (call.getState() != Call.State.IncomingReceived) return -1;
        if (params != null) call.setCurrentParams(params.copy());
        call.getCallLog().connected();
        setCallState(call, Call.State.Connected, "Connected");
        startStreams(call);
        return 0;
    }

    public int acceptCallUpdate(Call call, CallParams params) {
        if (call == null || !call.isRunning() && call.getState() != Call.State.UpdatedByRemote) return -1;
        if (params != null) call.setCurrentParams(params.copy());
        if (call.getState() == Call.State.UpdatedByRemote) {
            call.setState(Call.State.Connected);
            startStreams(call);
        }
        return 0;
    }

    /** Re-invites a running call with new parameters (for example after a network change). */
    public int updateCall(Call call, CallParams params) {
        // Only the call's parameters are replaced, and no state change or listener call follows;
        // the real engine sends a re-INVITE and moves the call through Updating before it is
        // running again.
        if (call == null || !call.isRunning()) return -1;
        if (params != null) call.setCurrentParams(params.copy());
        return 0;
    }

    public int pauseCall(Call call) {
        if (call == null || !call.isRunning()) return -1;
        post(() -> {
            if (call.isRunning()) setCallState(call, Call.State.Paused, "Call paused");
        });
        return 0;
    }

    public int resumeCall(Call call) {
        if (call == null || call.getState() != Call.State.Paused) return -1;
        post(() -> {
            if (call.getState() == Call.State.Paused) setCallState(call, Call.State.StreamsRunning, "Call resumed");
        });
        return 0;
    }

    int terminate(Call call) {
        Call.State state = call.getState();
        if (state == null || state == Call.State.End || state == Call.State.Released || state == Call.State.Error) return -1;
        call.getCallLog().ended(state == Call.State.IncomingReceived ? Call.Status.Declined : null);
        conference.remove(call);
        setCallState(call, Call.State.End, "Call ended");
        post(() -> release(call));
        return 0;
    }

    public void terminateAllCalls() {
        for (Call call : calls) terminate(call);
    }

    private void fail(Call call, ErrorInfo errorInfo) {
        call.setErrorInfo(errorInfo);
        call.getCallLog().ended(null);
        setCallState(call, Call.State.Error, errorInfo.getPhrase());
        post(() -> release(call));
    }

    private void release(Call call) {
        calls.remove(call);
        if (call.getDir() == Call.Dir.Incoming && call.getCallLog().getStatus() == Call.Status.Missed) missedCallsCount++;
        setCallState(call, Call.State.Released, "Call released");
        for (CoreListener l : listeners) l.onCallLogUpdated(this, call.getCallLog());
    }

    private void setCallState(Call call, Call.State state, String message) {
        call.setState(state);
        if (Factory.debugMode) android.util.Log.d(Factory.debugTag, "call " + call.getRemoteAddress() + ": " + state + " (" + message + ")");
        for (CoreListener l : listeners) l.onCallStateChanged(this, call, state, message);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The newest call that is neither on hold nor over (a ringing incoming call counts). */
    public Call getCurrentCall() {
        List<Call> all = new ArrayList<>(calls);
        for (int i = all.size() - 1; i >= 0; i--) {
            Call.State s = all.get(i).getState();
            if (s != Call.State.Paused && s != Call.State.PausedByRemote && s != Call.State.End
                    && s != Call.State.Error && s != Call.State.Released) {
                return all.get(i);
            }
        }
        return null;
    }

    public boolean inCall() {
        return !calls.isEmpty();
    }

    public int getMissedCallsCount() {
        return missedCallsCount;
    }

    // ---- conference (the stand-in never merges calls, so there is none to be in)

    public boolean isInConference() {
        return !conference.isEmpty();
    }

    public int getConferenceSize() {
        return conference.size();
    }

    public int leaveConference() {
        conference.clear();
        return 0;
    }

    public int removeFromConference(Call call) {
        return conference.remove(call) ? 0 : -1;
    }

    // ---- media

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void setMicGainDb(float gain) {
        micGainDb = gain;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellationEnabled = enable;
    }

    public boolean echoCancellationEnabled() {
        return echoCancellationEnabled;
    }

    public void enableVideoCapture(boolean enable) {
        videoCaptureEnabled = enable;
    }

    public void enableVideoDisplay(boolean enable) {
        videoDisplayEnabled = enable;
    }

    /** Plays a DTMF tone locally; it lasts durationMs, or until stopDtmf() when durationMs is 0 or less. */
    public void playDtmf(char dtmf, int durationMs) {
        playingDtmf = dtmf;
        if (durationMs > 0) {
            // The tone is only recorded in playingDtmf, and it is cleared on the first iterate()
            // that runs after the duration has passed, so it stays set for as long as the app does
            // not iterate.
            long until = System.currentTimeMillis() + durationMs;
            post(() -> stopDtmfAfter(dtmf, until));
        }
    }

    private void stopDtmfAfter(char dtmf, long until) {
        if (playingDtmf != dtmf) return;
        if (System.currentTimeMillis() >= until) {
            playingDtmf = 0;
        } else {
            post(() -> stopDtmfAfter(dtmf, until));
        }
    }

    public void stopDtmf() {
        playingDtmf = 0;
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes.clone();
    }

    /** No media encryption is built into the stand-in. */
    public boolean mediaEncryptionSupported(MediaEncryption encryption) {
        return encryption == MediaEncryption.None;
    }

    /** Measures the echo delay; without an audio device the measurement fails. */
    public int startEchoCancellerCalibration() {
        post(() -> {
            for (CoreListener l : listeners) l.onEcCalibrationAudioInit(this);
            for (CoreListener l : listeners) l.onEcCalibrationResult(this, EcCalibratorStatus.Failed, -1);
            for (CoreListener l : listeners) l.onEcCalibrationAudioUninit(this);
        });
        return 0;
    }
}
