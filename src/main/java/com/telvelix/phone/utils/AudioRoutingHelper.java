package com.telvelix.phone.utils;

import android.content.Context;
import android.media.AudioManager;

import com.telvelix.phone.BluetoothManager;
import com.telvelix.phone.FpopApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Where call audio plays (earpiece, loudspeaker or Bluetooth headset). Switches the route on the
 * device and tells the enrolled listeners (the in-call screen and its card) so they can follow.
 */
public class AudioRoutingHelper {
    private static AudioRoutingHelper instance;

    public enum RouteMethod { EAR, LOUD, BLUETOOTH }

    /** Told after the route changed; initial is true for the route chosen when a call screen starts. */
    public interface RouteSwitch {
        void onRouteSwitch(AudioRoutingHelper helper, RouteMethod method, boolean initial);
    }

    /**
     * Weak keys: a listener nobody else references drops out without unenrolling, so callers must
     * keep their own reference. The set is not thread safe, so every access locks it.
     */
    private final Set<RouteSwitch> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    private RouteMethod currentRoute = RouteMethod.EAR;
    private RouteMethod previousRoute = RouteMethod.EAR;

    private AudioRoutingHelper() {
    }

    /**
     * Created on first use under the class lock.
     */
    public static synchronized AudioRoutingHelper singleton() {
        if (instance == null) {
            instance = new AudioRoutingHelper();
        }
        return instance;
    }

    public void enrollRouteSwitchListener(RouteSwitch listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean usingRoute(RouteMethod method) {
        return currentRoute == method;
    }

    /** The route in use before the current one (the earpiece at first). */
    public RouteMethod getPreviousRoute() {
        return previousRoute;
    }

    /**
     * Switches call audio to the route and tells the listeners, and the callback if one is given.
     */
    public void requestRoute(RouteMethod method, boolean initial, RouteSwitch callback) {
        AudioManager am = (AudioManager) FpopApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        BluetoothManager bluetooth = BluetoothManager.getInstance();
        // Each branch switches the other outputs off: SCO is dropped before the speaker is set,
        // and the speaker is turned off before Bluetooth is routed.
        switch (method) {
            case EAR:
                bluetooth.disableBluetoothSCO();
                am.setSpeakerphoneOn(false);
                break;
            case LOUD:
                bluetooth.disableBluetoothSCO();
                am.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                am.setSpeakerphoneOn(false);
                bluetooth.routeAudioToBluetooth();
                break;
        }
        // previousRoute moves only on a real change. EAR, then LOUD, then LOUD again leaves it at
        // EAR. The device calls and the notifications still run every time.
        if (method != currentRoute) {
            previousRoute = currentRoute;
            currentRoute = method;
        }
        List<RouteSwitch> toTell;
        // Copied under the lock and told outside it, so a listener that enrolls another during its
        // callback cannot disturb the iteration.
        synchronized (listeners) {
            toTell = new ArrayList<>(listeners);
        }
        for (RouteSwitch listener : toTell) {
            listener.onRouteSwitch(this, method, initial);
        }
        // Told after the enrolled listeners; a callback that is also enrolled is told twice.
        if (callback != null) {
            callback.onRouteSwitch(this, method, initial);
        }
    }

    /** Picks the route from what is connected: a Bluetooth headset if there is one, else the earpiece. */
    public void setBasedOnDetect(boolean initial, RouteSwitch callback) {
        // Only a Bluetooth headset is detected; anything else gives the earpiece.
        RouteMethod detected = BluetoothManager.getInstance().isBluetoothHeadsetAvailable() ? RouteMethod.BLUETOOTH : RouteMethod.EAR;
        requestRoute(detected, initial, callback);
    }
}
