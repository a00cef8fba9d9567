/*
 * Keeps one Linphone Core alive between createAndStart and destroy, and drives it by posting an
 * iterate task to the main looper every 20 ms. Engine callbacks arrive through mCoreListener. It
 * switches the system audio mode as calls ring, connect and end, and passes registration changes
 * on to the static listener list. Static helpers toggle the speaker and blank registered
 * activities from one shared proximity-sensor listener. Instance methods place, accept and end
 * calls, push network reachability into the core, and run echo calibration, whose result returns
 * through onEcCalibrationResult. createAndStart must run before getLc or any instance method is
 * used.
 */
package com.telvelix.phone;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.WindowManager;

import com.telvelix.phone.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Owns the Linphone core while LinphoneService runs: keeps it iterating, follows the network, routes
 * call audio and the proximity sensor, and places and accepts calls for the app.
 */
public class LinphoneManager {
    /**
     * Gap between core.iterate() calls, so the core is driven about 50 times a second.
     */
    private static final int ITERATE_DELAY_MS = 20;

    /**
     * The one live manager: null before createAndStart and after destroy, and read and written
     * only inside the synchronized statics.
     */
    private static LinphoneManager instance;
    /**
     * Set by destroy before the core stops, so getLcIfManagerNotDestroyedOrNull returns null from
     * then on; the next createAndStart clears it.
     */
    private static boolean sExited;
    /**
     * Copy-on-write, so the core listener can loop over it while other code adds or removes
     * listeners without a ConcurrentModificationException.
     */
    private static final List<LinphoneSimpleListener> simpleListeners = new CopyOnWriteArrayList<>();
    /**
     * Main-looper handler, so core iteration runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The iteration task now scheduled, or null when iteration is off; a run whose identity no
     * longer matches this field stops rescheduling itself.
     */
    private static Runnable iterateRunnable;
    /**
     * Activities that want proximity blanking. The lock on this list also guards
     * proximityLockEngaged, and the sensor listener stays registered while the list is non-empty.
     */
    private static final List<Activity> proximitySensingActivities = new ArrayList<>();
    /**
     * True while the last reading was near and at least one activity was registered.
     */
    private static boolean proximityLockEngaged;

    private final Context mContext;
    private final Core mCore;
    private final AudioManager mAudioManager;
    /**
     * When true, updateNetworkReachability reports no network whatever the connectivity.
     */
    private boolean mDozeModeEnabled;
    /**
     * Receiver of the next calibration result; each startEcCalibration or setEcCalibrationListener
     * call replaces it, and it may be null.
     */
    private EcCalibrationListener mEcCalibrationListener;

    /** Told the result of an echo calibration started with startEcCalibration. */
    public interface EcCalibrationListener extends CoreListener {
        void onEcCalibrationStatus(EcCalibratorStatus status, int delayMs);
    }

    /**
     * Added to the core in the constructor and removed in destroy.
     */
    private final CoreListener mCoreListener = new CoreListenerStub() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState regState, String message) {
            Log.i("Registration state: " + regState + " (" + message + ")");
            for (LinphoneSimpleListener l : simpleListeners) {
                // Only listeners that implement the registration sub-interface get this event; the
                // rest of the list is skipped.
                if (l instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
                    ((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) l).onRegistrationStateChanged(proxy, regState, message);
                }
            }
        }

        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            Log.i("Call state: " + state + " (" + message + ")");
            // Ringing uses the ringtone mode; starting an outgoing call or connecting one switches
            // to the communication mode used for voice calls.
            if (state == Call.State.IncomingReceived) {
                mAudioManager.setMode(AudioManager.MODE_RINGTONE);
            } else if (state == Call.State.OutgoingInit || state == Call.State.Connected) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else if (state == Call.State.Released && core.getCallsNb() == 0) {
                // last call over: the phone's audio goes back to normal and the loudspeaker off
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(false);
            }
        }

        @Override
        public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
            // startEcCalibration set communication mode with the loudspeaker on; both are restored
            // here before the result is reported, whatever the status.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
            if (mEcCalibrationListener != null) {
                mEcCalibrationListener.onEcCalibrationStatus(status, delayMs);
            }
        }
    };

    /**
     * Keeps the application context, so the long-lived manager holds no activity.
     */
    private LinphoneManager(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mCore = Factory.instance().createCore(null, null, mContext);
        mCore.addListener(mCoreListener);
    }

    /** Creates the core (LinphoneService.onCreate) and starts iterating it. */
    public static synchronized LinphoneManager createAndStart(Context context) {
        // While a manager exists, a further call returns it unchanged and ignores the context
        // passed in.
        if (instance == null) {
            sExited = false;
            instance = new LinphoneManager(context);
            // Reachability is pushed before iteration starts, so the first iterate already knows
            // whether the network may be used.
            instance.updateNetworkReachability();
            enableIteration(true);
        }
        return instance;
    }

    /** Ends every call and drops the core (LinphoneService.onDestroy). */
    public static synchronized void destroy() {
        if (instance == null) return;
        // Flagged first, so a queued iteration run that still fires finds no core and stops.
        sExited = true;
        // Iteration is stopped before calls are ended and the core is stopped, so this manager
        // never iterates a stopped core.
        enableIteration(false);
        instance.mCore.terminateAllCalls();
        instance.mCore.stop();
        instance.mCore.removeListener(instance.mCoreListener);
        instance = null;
    }

    public static synchronized LinphoneManager getInstance() {
        return instance;
    }

    public static synchronized Core getLc() {
        // Throws rather than returning null; code that may run after destroy should call
        // getLcIfManagerNotDestroyedOrNull.
        if (instance == null) throw new IllegalStateException("LinphoneManager is not instantiated");
        return instance.mCore;
    }

    public static synchronized Core getLcIfManagerNotDestroyedOrNull() {
        if (sExited || instance == null) return null;
        return instance.mCore;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    /** Runs the core's event loop on the main thread every 20 ms, or stops it. */
    public static synchronized void enableIteration(boolean enable) {
        // Enabling does nothing while a task is scheduled or before createAndStart, and disabling
        // does nothing when none is, so repeated calls are harmless.
        if (enable && iterateRunnable == null && instance != null) {
            iterateRunnable = new Runnable() {
                @Override
                public void run() {
                    Core core = getLcIfManagerNotDestroyedOrNull();
                    // removeCallbacks only drops queued posts, so a run that is already due checks
                    // here whether the manager was destroyed or this task was replaced or
                    // cancelled.
                    if (core == null || iterateRunnable != this) return;
                    core.iterate();
                    // The delay counts from the end of iterate, so the real period is 20 ms plus
                    // the time iterate takes.
                    mainHandler.postDelayed(this, ITERATE_DELAY_MS);
                }
            };
            mainHandler.post(iterateRunnable);
        } else if (!enable && iterateRunnable != null) {
            mainHandler.removeCallbacks(iterateRunnable);
            iterateRunnable = null;
        }
    }

    public static void addListener(LinphoneSimpleListener listener) {
        // Adding a listener already in the list keeps a single entry.
        if (!simpleListeners.contains(listener)) simpleListeners.add(listener);
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        simpleListeners.remove(listener);
    }

    // ---- audio route

    private static AudioManager audioManager() {
        // Falls back to FpopApp.getAppContext() when no manager exists, so the speaker can still
        // be switched before createAndStart or after destroy.
        Context context = instance != null ? instance.mContext : FpopApp.getAppContext();
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void enableSpeaker(boolean enable) {
        audioManager().setSpeakerphoneOn(enable);
    }

    public static boolean isSpeakerEnabled() {
        return audioManager().isSpeakerphoneOn();
    }

    /**
     * Routing to the receiver is only switching the loudspeaker off.
     */
    public void routeAudioToReceiver() {
        enableSpeaker(false);
    }

    // ---- proximity sensor: the screen goes dark while the phone is held to the ear

    private static final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events without a reading are ignored.
            if (event.values == null || event.values.length == 0) return;
            // A reading is near when it is below the sensor's maximum range; with a 5 cm maximum,
            // 0 reads as near and 5 as far.
            boolean near = event.values[0] < event.sensor.getMaximumRange();
            // The list lock keeps the flag and the blanking in step with start and stop calls made
            // from other threads.
            synchronized (proximitySensingActivities) {
                proximityLockEngaged = near;
                for (Activity activity : proximitySensingActivities) {
                    hideActivityScreen(activity, near);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private static void hideActivityScreen(Activity activity, boolean hide) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Brightness 0 darkens the window; BRIGHTNESS_OVERRIDE_NONE hands brightness back to the
        // system setting.
        params.screenBrightness = hide ? 0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
        View decor = activity.getWindow().getDecorView();
        // Hiding the decor view blanks the content as well as dimming the window.
        decor.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    private static SensorManager sensorManager(Activity activity) {
        return (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static void startProximitySensorForActivity(Activity activity) {
        synchronized (proximitySensingActivities) {
            // Registering the same activity twice does nothing.
            if (proximitySensingActivities.contains(activity)) return;
            proximitySensingActivities.add(activity);
            // Only the first activity registers the sensor listener, and later ones share it. On a
            // device with no proximity sensor the activity is still listed but is never blanked.
            if (proximitySensingActivities.size() == 1) {
                SensorManager sm = sensorManager(activity);
                Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (sensor != null) sm.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public static void stopProximitySensorForActivity(Activity activity) {
        synchronized (proximitySensingActivities) {
            // Unknown activities are ignored. A registered activity is always un-blanked as it
            // leaves, so it is never left dark.
            if (!proximitySensingActivities.remove(activity)) return;
            hideActivityScreen(activity, false);
            // When the last activity leaves, the listener is unregistered and the flag cleared,
            // because no further reading will arrive to reset it.
            if (proximitySensingActivities.isEmpty()) {
                sensorManager(activity).unregisterListener(proximityListener);
                proximityLockEngaged = false;
            }
        }
    }

    public static boolean isProximityLockEngaged() {
        synchronized (proximitySensingActivities) {
            return proximityLockEngaged;
        }
    }

    // ---- calls

    /** Accepts a ringing incoming call, if there is one. */
    public boolean acceptCallIfIncomingPending() {
        // Only the first ringing call found is accepted; any others keep ringing.
        for (Call call : mCore.getCalls()) {
            if (call.getState() == Call.State.IncomingReceived) {
                // The params are created from the call being answered.
                return acceptCallWithParams(call, mCore.createCallParams(call));
            }
        }
        return false;
    }

    public boolean acceptCallWithParams(Call call, CallParams params) {
        // A null call gives false; acceptWithParams returns 0 on success.
        return call != null && call.acceptWithParams(params) == 0;
    }

    /**
     * Calls a number (or a SIP address) from the default account, showing the given name.
     *
     * @throws CoreException when there is no account, the number is not callable or the call cannot start
     */
    public void newOutgoingCall(String number, String name) throws CoreException {
        ProxyConfig cfg = mCore.getDefaultProxyConfig();
        if (cfg == null) throw new CoreException("No account to call from");
        // A null number becomes empty, which has no '@', strips to nothing and so throws below.
        String to = number == null ? "" : number.trim();
        // Anything containing '@' is used as a SIP address as given. A phone number has its
        // separators stripped and gets the account's domain, so '+1 (555) 010-2000' with identity
        // domain D becomes 'sip:+15550102000@D'.
        if (!to.contains("@")) {
            to = PhoneNumberUtils.stripSeparators(to);
            if (to == null || to.isEmpty()) throw new CoreException("Invalid number: " + number);
            to = to + "@" + cfg.getIdentityAddress().getDomain();
        }
        // Adds the sip: scheme unless the address already starts with sip: or sips:.
        if (!to.startsWith("sip:") && !to.startsWith("sips:")) to = "sip:" + to;
        Address address = Factory.instance().createAddress(to);
        if (address == null) throw new CoreException("Invalid address: " + number);
        if (name != null && !name.isEmpty()) address.setDisplayName(name);

        CallParams params = mCore.createCallParams(null);
        // When LinphoneUtils does not count the connection as high bandwidth, the call asks for
        // low-bandwidth mode.
        if (!LinphoneUtils.isHighBandwidthConnection(mContext)) {
            params.enableLowBandwidth(true);
        }
        // inviteAddressWithParams returns null when the call cannot start; this is turned into an
        // exception so callers have one failure path.
        if (mCore.inviteAddressWithParams(address, params) == null) {
            throw new CoreException("Could not call " + address.asStringUriOnly());
        }
    }

    public void terminateCall() {
        Call call = mCore.getCurrentCall();
        // Ends only the current call, leaving other calls alone; with no current call nothing
        // happens.
        if (call != null) call.terminate();
    }

    // ---- network

    public void connectivityChanged() {
        // Reachability is worked out again from scratch on each change, so repeated notifications
        // do no harm.
        updateNetworkReachability();
    }

    public void setDozeModeEnabled(boolean enabled) {
        // Only stored; it takes effect at the next updateNetworkReachability call.
        mDozeModeEnabled = enabled;
    }

    /** The core can reach the network when the device is online, not dozing, and on Wi-Fi if so required. */
    public void updateNetworkReachability() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // For example, connected mobile data gives reachable with Wi-Fi-only off and unreachable
        // with it on, and any network gives unreachable during doze.
        boolean reachable = info != null && info.isConnected() && !mDozeModeEnabled;
        if (reachable && LinphonePreferences.instance().isWifiOnlyEnabled()) {
            reachable = info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        mCore.setNetworkReachable(reachable);
    }

    // ---- echo canceller calibration

    /** Measures the echo of the loudspeaker; the result reaches the listener set with setEcCalibrationListener. */
    public void startEcCalibration(EcCalibrationListener listener) throws CoreException {
        // The listener is set before calibration starts, so any result reported from then on
        // reaches it.
        mEcCalibrationListener = listener;
        // Audio is set up like a call on the loudspeaker; onEcCalibrationResult restores it.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(true);
        // A nonzero return means calibration did not start.
        if (mCore.startEchoCancellerCalibration() != 0) {
            throw new CoreException("Echo calibration could not start");
        }
    }

    /**
     * Replaces the receiver without starting calibration; null stops delivery.
     */
    public void setEcCalibrationListener(EcCalibrationListener listener) {
        mEcCalibrationListener = listener;
    }
}
