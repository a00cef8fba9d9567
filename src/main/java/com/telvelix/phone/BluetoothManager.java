package com.telvelix.phone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.telvelix.phone.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bluetooth headset handling for calls: finds a connected headset, routes call audio to it over SCO
 * and tells its listeners when Bluetooth is switched on or off.
 */
public class BluetoothManager extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static BluetoothManager instance;

    /** Told when Bluetooth is switched on or off. */
    public interface BluetoothEnabledNotice {
        void onEnabledChanged(BluetoothManager manager, boolean enabled);
    }

    /**
     * Copy-on-write, so a listener may add or remove itself while onReceive walks the list.
     */
    public final List<BluetoothEnabledNotice> EnabledNotice = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private final AudioManager mAudioManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private boolean isReceiverRegistered;

    private BluetoothManager(Context context) {
        // Keeps the application context, since this instance outlives any screen.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager(FpopApp.getAppContext());
        }
        return instance;
    }

    /** Connects to the headset profile and starts following Bluetooth being switched on and off. */
    public synchronized void initBluetooth() {
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The exported-flag overload exists from API 33 on; older releases only take the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
            // Guards against a second registration, which would deliver each state change twice.
            isReceiverRegistered = true;
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth; a headset proxy already held is not
        // requested again.
        if (mBluetoothAdapter == null || mBluetoothHeadset != null) return;
        try {
            // The proxy is only asked for while Bluetooth is on; when it turns on later, onReceive
            // calls this again.
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
            }
        } catch (SecurityException e) {
            // Without the Bluetooth permission the call throws; the headset then stays
            // unavailable.
            Log.w("BluetoothManager", "No Bluetooth permission: " + e.getMessage());
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = (BluetoothHeadset) proxy;
            Log.i("BluetoothManager", "Headset profile connected");
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            mBluetoothHeadset = null;
            // The profile is gone, so the SCO route it carried is dropped too.
            disableBluetoothSCO();
        }
    }

    public boolean isBluetoothHeadsetAvailable() {
        // False until both the adapter and the headset proxy are known.
        if (mBluetoothAdapter == null || mBluetoothHeadset == null) return false;
        try {
            if (!mBluetoothAdapter.isEnabled()) return false;
            // A headset counts only when at least one device is connected to the profile.
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            return devices != null && !devices.isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isUsingBluetoothAudioRoute() {
        return mAudioManager.isBluetoothScoOn();
    }

    /** Sends call audio to the headset, when one is connected. */
    public void routeAudioToBluetooth() {
        if (!isBluetoothHeadsetAvailable()) return;
        // Loudspeaker off first, so call audio does not stay on it.
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setBluetoothScoOn(true);
        // The SCO link opens asynchronously after this returns.
        mAudioManager.startBluetoothSco();
    }

    public void disableBluetoothSCO() {
        // Does nothing when SCO is off, so it may be called more than once.
        if (mAudioManager.isBluetoothScoOn()) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
        }
    }

    /** Releases the headset profile and stops following Bluetooth. */
    public synchronized void stopBluetooth() {
        // SCO is stopped before the proxy it depends on is closed.
        disableBluetoothSCO();
        if (mBluetoothAdapter != null && mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        mBluetoothHeadset = null;
        // Unregisters only what initBluetooth registered; a second call does not unregister again.
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(this);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
        // A missing extra reads as ERROR and matches neither branch.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            // Re-reads the adapter and asks for the headset proxy now that Bluetooth is on.
            initBluetooth();
            for (BluetoothEnabledNotice notice : EnabledNotice) notice.onEnabledChanged(this, true);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            // The proxy is cleared without closing it, so the next initBluetooth asks for a fresh
            // one.
            mBluetoothHeadset = null;
            disableBluetoothSCO();
            for (BluetoothEnabledNotice notice : EnabledNotice) notice.onEnabledChanged(this, false);
        }
    }
}
