package com.telvelix.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * Helpers around the Linphone core: call lists, connection quality and the in-call keys.
 */
public final class LinphoneUtils {

    /**
     * Static helpers only; no instances.
     */
    private LinphoneUtils() {
    }

    /** Turns the engine's own logging on or off, under the app's name as tag. */
    public static void initLoggingService(boolean isDebugEnabled, String appName) {
        Factory.instance().setDebugMode(isDebugEnabled, appName);
    }

    /** True on Wi-Fi/Ethernet, or on mobile data faster than 2G. */
    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        // Only mobile subtypes are checked. The 2G kinds listed count as slow, and every
        // non-mobile type counts as fast.
        if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                default:
                    return true;
            }
        }
        return true;
    }

    /** A call whose media is up (possibly while its parameters are being renegotiated). */
    public static boolean isCallRunning(Call call) {
        if (call == null) return false;
        Call.State state = call.getState();
        // Paused, ringing or ending calls do not count as running.
        return state == Call.State.Connected || state == Call.State.StreamsRunning || state == Call.State.UpdatedByRemote;
    }

    public static List<Call> getLinphoneCalls(Core core) {
        // A fresh list, so callers may change it without touching the core's array.
        return new ArrayList<>(Arrays.asList(core.getCalls()));
    }

    /**
     * Keeps the core's call order. An empty collection of states gives an empty list.
     */
    public static List<Call> getCallsInState(Core core, Collection<Call.State> states) {
        List<Call> result = new ArrayList<>();
        for (Call call : core.getCalls()) {
            if (states.contains(call.getState())) result.add(call);
        }
        return result;
    }

    /** The volume keys change the call volume while a call is on. */
    public static boolean onKeyVolumeAdjust(int keyCode) {
        // Returning false leaves other keys, and volume keys when there is no call, to the normal
        // handling.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core == null || !core.inCall()) return false;
        AudioManager am = (AudioManager) FpopApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Adjusts the voice-call stream, not the ringer or media stream. FLAG_SHOW_UI shows the
        // system volume panel.
        am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Back sends the user to the home screen and leaves the activity (and its call) running. */
    public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
        // Only the first press is handled. Held-key repeats return false.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) return false;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        return true;
    }
}
