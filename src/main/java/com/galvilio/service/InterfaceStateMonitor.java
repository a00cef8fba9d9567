/*
 * Tracks which network interface types are connected, with their NetIds, plus airplane mode, wifi
 * RSSI and mobile signal readings, and reports changes to subclass hooks and registered listeners.
 * System broadcasts, phone-state callbacks and, on Android M and later, network callbacks and
 * idle-mode changes from a PowerStateMonitor all lead into InterfacePoller, which runs
 * pollInterfaceState on the ServiceWorker either once or repeatedly for a short window. Each poll
 * rebuilds the connected-interface map under the monitor lock and fires callbacks after releasing
 * it. start must be called before any poll takes effect, and stop undoes every registration start
 * made.
 */
package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.NetworkInfoHelper;
import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterfaceStateMonitor {
  /** Told of interface state changes (only connectivity and airplane mode are reported here). */
  public interface InterfaceStateListener {
    void checkInterfaceState();
    void defaultInterfaceChanged(InterfaceType value);
    void wifiIdsChanged(String ssid, String bssid);
    void connectivityChanged(InterfaceType type, boolean connected);
    void airplaneModeChanged(boolean isAirplaneModeOn);
  }

  /**
   * Copy-on-write so listeners can register or unregister while pollInterfaceState iterates over
   * them without holding a lock.
   */
  private final List<InterfaceStateListener> listeners = new CopyOnWriteArrayList<>();

  public void registerListener(InterfaceStateListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(InterfaceStateListener listener) {
    listeners.remove(listener);
  }

  /**
   * Poll (check network state) for this many milliseconds after receiving the intent.
   */
  private static final long POLLING_TIME = 4000;

  /**
   * We will wait this long between polls.
   */
  private static final long POLL_DELAY = 500;

  private static final String TAG = InterfaceStateMonitor.class.getName();

  /**
   * One poller is shared by every event source; its pollEndTime decides whether a poll is already
   * pending, so bursts of events do not queue duplicate polls.
   */
  private final InterfacePoller interfacePoller = new InterfacePoller();
  /**
   * Wifi RSSI broadcasts refresh only the RSSI, on the worker; wifi state, connectivity and
   * airplane-mode broadcasts each open a polling window of POLLING_TIME ms from now instead of a
   * single poll.
   */
  private final BroadcastReceiver broadcastIntentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      if (intent != null) {
        if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
          serviceWorker.queueImportant(new Runnable() {
            @Override
            public void run() {
              updateWifiRssi();
            }
          });
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
          Logger.d(TAG, "Got wifi state change intent");
          interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
          Logger.d(TAG, "Got connectivity change intent");
          interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
          Logger.d(TAG, "Got airplane mode change intent");
          interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
        }
      }
    }
  };

  /**
   * Signal strength readings are handed to the worker with the reading captured; data-connection
   * and service-state changes open the same POLLING_TIME polling window as the broadcasts.
   */
  private final PhoneStateListener phoneListener = new PhoneStateListener() {
    public void onSignalStrengthsChanged(final SignalStrength sigStr) {
      if (sigStr != null) {
        serviceWorker.queueImportant(new Runnable() {
          @Override
          public void run() {
            updateMobileSignalStrength(sigStr);
          }
        });
      }
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
      Logger.d(TAG, "Got mobile data connection state change intent");
      interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      Logger.d(TAG, "Got mobile service state change intent");
      interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
    }
  };

  /**
   * Guarded by the monitor lock; pollInterfaceState and the idle-mode hook do nothing while it is
   * false.
   */
  private boolean started = false;
  /**
   * Maps each currently connected type to its NetId; a poll replaces the whole map rather than
   * editing it, so readers under the lock see one poll's complete result. Empty until the first
   * poll.
   */
  private Map<InterfaceType, Integer> connectedInterfaces = new HashMap<>();
  private boolean airplaneMode = false;
  /**
   * wifiRssi falls back to 99 whenever no reading is available; the mobile fields keep 99 until
   * the first signal-strength callback.
   */
  private int wifiRssi = 99;
  private int mobileSignalStrength = 99;
  private int mobileErrorRate = 99;

  /**
   * Created on the first start on M and later and reused across restarts; it stays null on older
   * releases, which stop checks for.
   */
  private ConnectivityManager.NetworkCallback networkCapabilitiesListener;

  /**
   * Created on the first start on M and later; its idle-mode hook forces a fresh poll so idle
   * state shows up in connectivity.
   */
  private PowerStateMonitor powerStateMonitor;

  protected final Context context;
  private final ServiceWorker serviceWorker;

  private final ConnectivityManager osConMgr;
  private final WifiManager osWifiMgr;
  private final TelephonyManager osTelMgr;

  /**
   * System managers are fetched once here; updateWifiRssi tolerates a null osWifiMgr.
   */
  public InterfaceStateMonitor(Context context, ServiceWorker serviceWorker) {
    this.context = context;
    this.serviceWorker = serviceWorker;

    this.osConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.osWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    this.osTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  /**
   * A second call while started returns at once. Registers the broadcast receiver, the phone-state
   * listener and, on M and later, a network callback for networks with the internet capability
   * plus the power monitor, then queues one poll. updateWifiRssi runs after the lock is released
   * so the RSSI is known right away rather than after the first RSSI broadcast.
   */
  public void start() {
    synchronized (this) {
      if (started) {
        return;
      }

      started = true;

      IntentFilter filter = new IntentFilter();

      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
      filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

      context.registerReceiver(broadcastIntentReceiver, filter);

      osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        | PhoneStateListener.LISTEN_SERVICE_STATE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (this.networkCapabilitiesListener == null) {
          this.networkCapabilitiesListener = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
              Logger.d(TAG, "Got network available callback");
              interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }

            @Override
            public void onLost(Network network) {
              Logger.d(TAG, "Got network lost callback");
              interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
              Logger.d(TAG, "Got network capabilities changed callback");
              interfacePoller.schedulePollUntil(System.currentTimeMillis() + POLLING_TIME);
            }
          };
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(ConnectivityManager.TYPE_WIFI);
        builder.addTransportType(ConnectivityManager.TYPE_MOBILE);

        osConMgr.registerNetworkCallback(builder.build(), networkCapabilitiesListener);

        if (powerStateMonitor == null) {
          // Entering or leaving idle drops any polling window and queues a single fresh poll; stop
          // must come first because scheduleOnce does nothing while pollEndTime is non-zero.
          powerStateMonitor = new PowerStateMonitor(context, serviceWorker) {
            @Override
            protected void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations) {
              synchronized (InterfaceStateMonitor.this) {
                // Power events can still arrive after stop; this check keeps them from restarting
                // polling.
                if (!InterfaceStateMonitor.this.started) {
                  return;
                }

                interfacePoller.stop();
                interfacePoller.scheduleOnce();
              }
            }
          };
        }

        powerStateMonitor.start();
      }

      // Poll once now; later changes are reported by the subscribed events.
      interfacePoller.scheduleOnce();
    }

    updateWifiRssi();
  }

  /**
   * Unregisters everything start registered and cancels pending polls; calling it when not started
   * does nothing. A poll that has not yet reached its locked section sees started false and
   * returns without notifying.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public synchronized void stop() {
    if (!started) {
      return;
    }

    started = false;

    if (networkCapabilitiesListener != null) {
      osConMgr.unregisterNetworkCallback(networkCapabilitiesListener);
    }

    if (powerStateMonitor != null) {
      powerStateMonitor.stop();
    }

    osTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

    context.unregisterReceiver(broadcastIntentReceiver);

    interfacePoller.stop();
  }

  /**
   * These read the map swapped in by the last poll, so they report false before the first poll and
   * while idle mode, without a battery optimization exemption, hides networks.
   */
  public synchronized boolean isConnected(InterfaceType ifaceType) {
    return connectedInterfaces.containsKey(ifaceType);
  }

  public synchronized boolean isAnyConnected() {
    return !connectedInterfaces.isEmpty();
  }

  /**
   * Returns a NetId of the interface of a given type, if that interface is currently connected,
   * null otherwise.
   */
  public synchronized Integer getNetId(InterfaceType ifaceType) {
    return connectedInterfaces.get(ifaceType);
  }

  public boolean isInAirplaneMode() {
    return airplaneMode;
  }

  /**
   * Returns the value cached by the last updateWifiRssi, which is never above 99.
   */
  public int getWifiRssi() {
    return wifiRssi;
  }

  public int getMobileSignalStrength() {
    return mobileSignalStrength;
  }

  public int getMobileErrorRate() {
    return mobileErrorRate;
  }

  /**
   * Delegates to the power monitor, which reports not idle for 8000 ms; does nothing before M or
   * before the first start, when powerStateMonitor is null.
   */
  public void overrideIdleMode() {
    if (powerStateMonitor != null) {
      powerStateMonitor.overrideIdleMode();
    }
  }

  /**
   * Empty hooks for subclasses, each called only on a change: the connectivity and airplane hooks
   * from pollInterfaceState after its lock is released, wifiRssiChanged from updateWifiRssi, and
   * the mobile hooks from updateMobileSignalStrength.
   */
  protected void connectivityChanged(InterfaceType type, Integer newNetId, boolean isConnected) {
  }

  protected void airplaneModeChanged(boolean isInAirplaneMode) {
  }

  protected void wifiRssiChanged(int rssi) {
  }

  protected void mobileSignalStrengthChanged(int signalStrength) {
  }

  protected void mobileErrorRateChanged(int errorRate) {
  }

  /**
   * Gathers connected networks and the airplane-mode setting before taking the lock, then under
   * the lock compares each InterfaceType with the stored map, builds a new map and swaps it in;
   * hooks and listeners run only after the lock is released.
   */
  protected void pollInterfaceState() {
    SparseArray<NetworkData> connectedNetworks = NetworkInfoHelper.getConnectedNetworks(this.osConMgr);
    // This local map shadows the field; it becomes the field at the swap below, and the notify
    // loop reads it afterwards.
    Map<InterfaceType, Integer> connectedInterfaces = new HashMap<>();
    Set<InterfaceType> changedInterfaceTypes = new HashSet<>();

    final String airplaneModeKey;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      airplaneModeKey = Settings.Global.AIRPLANE_MODE_ON;
    } else {
      @SuppressWarnings("deprecation")
      final String key = Settings.System.AIRPLANE_MODE_ON;
      airplaneModeKey = key;
    }

    // Non-zero means airplane mode is on; a missing setting counts as off.
    final boolean isInAirplaneMode = (0 != Settings.System.getInt(context.getContentResolver(), airplaneModeKey, 0));
    boolean airplaneModeChanged = false;

    synchronized (this) {
      // A poll queued before stop ends here with no state change and no callbacks.
      if (!started) {
        return;
      }

      Logger.d(TAG, "Polling for interface state...");

      // Idle hides networks only when the app is not exempt from battery optimizations; an active
      // override makes isInIdleMode false.
      final boolean isInIdleMode = powerStateMonitor != null
              && powerStateMonitor.isInIdleMode()
              && !powerStateMonitor.isIgnoringBatteryOptimizations();

      if (isInIdleMode) {
        Logger.d(TAG, "In idle mode; Treating all networks as not connected");
      }

      // Every InterfaceType is checked on each poll, so a type absent from connectedNetworks
      // counts as disconnected and is left out of the new map.
      for (InterfaceType ifaceType : InterfaceType.values()) {
        boolean wasConnected = this.connectedInterfaces.containsKey(ifaceType);
        Integer oldNetId = this.connectedInterfaces.get(ifaceType);

        NetworkData connectedNetworkData = connectedNetworks.get(ifaceType.toAndroidNetworkType());

        // Fall back to the high-priority mobile network type for the mobile interface.
        if (ifaceType == InterfaceType.Mobile && connectedNetworkData == null) {
          @SuppressWarnings("deprecation")
          final int nativeNetworkType = ConnectivityManager.TYPE_MOBILE_HIPRI;

          connectedNetworkData = connectedNetworks.get(nativeNetworkType);
        }

        // On M and later a present network also needs the validated capability; for example wifi
        // that is joined but not yet validated is reported as disconnected, and a later poll in
        // the window reports it connected once validated.
        boolean isConnected = connectedNetworkData != null
                && !isInIdleMode;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isConnected) {
          isConnected = isNetworkValidated(connectedNetworkData.androidNetwork);
        }

        final Integer newNetId = isConnected ? connectedNetworkData.getNetId() : null;

        if (isConnected) {
          connectedInterfaces.put(ifaceType, newNetId);
        }

        // A change is either a connect or disconnect or a new NetId on a type that stays
        // connected; for example wifi moving from NetId 100 to 101 is reported with isConnected
        // true.
        if (wasConnected != isConnected || !ObjectUtils.equals(oldNetId, newNetId)) {
          changedInterfaceTypes.add(ifaceType);

          Logger.d(TAG, ifaceType.toString() + " state has changed to: "
                  + ((!isConnected) ? "disconnected" : "connected")
                  + "; NetId: " + oldNetId + " -> " + newNetId);
        }
      }

      this.connectedInterfaces = connectedInterfaces;

      if (this.airplaneMode != isInAirplaneMode) {
        airplaneModeChanged = true;

        this.airplaneMode = isInAirplaneMode;
        Logger.d(TAG, "Airplane mode has changed to: " + this.airplaneMode);
      }
    }

    // The subclass hook gets the new NetId, null when disconnected; listeners get only the type
    // and the flag.
    for (InterfaceType ifaceType : changedInterfaceTypes) {
      final boolean isConnected = connectedInterfaces.containsKey(ifaceType);
      final Integer newNetId = connectedInterfaces.get(ifaceType);

      connectivityChanged(ifaceType, newNetId, isConnected);
      for (InterfaceStateListener listener : listeners) {
        listener.connectivityChanged(ifaceType, isConnected);
      }
    }

    // Airplane mode is reported after all interface changes from the same poll.
    if (airplaneModeChanged) {
      airplaneModeChanged(isInAirplaneMode);
      for (InterfaceStateListener listener : listeners) {
        listener.airplaneModeChanged(isInAirplaneMode);
      }
    }
  }

  /**
   * Reads the current wifi RSSI and fires wifiRssiChanged only when it differs from the cached
   * value. A null manager, null connection info or a NullPointerException leaves the reading at
   * 99, and any reading of 99 or more is clamped to 99.
   */
  private void updateWifiRssi() {
    int rssi = 99;

    try {
      if (osWifiMgr != null && osWifiMgr.getConnectionInfo() != null) {
        rssi = osWifiMgr.getConnectionInfo().getRssi();
      }
    } catch (NullPointerException e) {
      // Reading the connection info may fail; keep the default rssi of 99.
    }

    if (rssi >= 99) {
      rssi = 99;
    }

    if (this.wifiRssi != rssi) {
      Logger.d(TAG, "Wifi rssi has changed to: " + rssi);

      this.wifiRssi = rssi;
      wifiRssiChanged(this.wifiRssi);
    }
  }

  /**
   * Runs on the worker for each signal-strength callback; strength and error rate are compared and
   * reported independently, so one hook can fire without the other.
   */
  private void updateMobileSignalStrength(SignalStrength sigStr) {
    if (sigStr != null) {
      SignalStrengthApi ssApi = new SignalStrengthApi(sigStr);
      int signalStrength = ssApi.getAsuLevel();
      int errorRate = ssApi.getGsmErrorRate();

      if (this.mobileSignalStrength != signalStrength) {
        Logger.d(TAG, "Mobile signal strength has changed to: " + signalStrength);

        this.mobileSignalStrength = signalStrength;
        mobileSignalStrengthChanged(this.mobileSignalStrength);
      }

      if (this.mobileErrorRate != errorRate) {
        Logger.d(TAG, "Mobile error rate has changed to: " + errorRate);

        this.mobileErrorRate = errorRate;
        mobileErrorRateChanged(this.mobileErrorRate);
      }

    } else {
      Logger.e(TAG, "SignalStrength is null, cannot update mobile signal strength");
    }
  }

  /**
   * Returns true only on M and later for a non-null network whose current capabilities include
   * NET_CAPABILITY_VALIDATED; null capabilities count as not validated.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private boolean isNetworkValidated(Network network) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || network == null) {
      return false;
    }

    NetworkCapabilities capabilities = this.osConMgr.getNetworkCapabilities(network);

    return capabilities != null
      && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
  }

  /**
   * Runs pollInterfaceState on the worker. pollEndTime holds the whole schedule: 0 means nothing
   * queued, 1 means a single poll queued, and a wall-clock time means keep polling every
   * POLL_DELAY ms until then.
   */
  private class InterfacePoller implements Runnable {
    /**
     * The time until which polling must be done.
     * If the current time is past this value, polling stops.
     */
    private long pollEndTime = 0;

    /**
     * Polls now and then every POLL_DELAY until the given time has passed.
     */
    public synchronized void schedulePollUntil(long time) {
      // Both steps run under the poller lock, so a run never sees the interim value 1. If polling
      // is already under way this only moves the deadline, and the latest call wins even if its
      // deadline is earlier. Example: an event at t=1000 sets the end to 5000; runs near 1000,
      // 1500 and on to 4500 each reschedule, and the run at 5000 or later clears the state, about
      // nine polls in all.
      scheduleOnce();

      pollEndTime = time;
    }

    /**
     * Queues a single poll, unless polling is already scheduled.
     */
    public synchronized void scheduleOnce() {
      if (pollEndTime == 0) {
        serviceWorker.queueImportant(this);

        // 1 means: do work only once
        // (that value is what is immediately checked in run)
        pollEndTime = 1;
      }
    }

    /**
     * Stops polling for interface changes
     */
    public synchronized void stop() {
      // The worker is asked to cancel only when a run was queued or scheduled; resetting to 0 lets
      // the next scheduleOnce queue again.
      if (pollEndTime != 0) {
        serviceWorker.cancel(this, true);
      }

      pollEndTime = 0;
    }

    @Override
    public void run() {
      synchronized (this) {
        // With pollEndTime 1 this check is always true, so a single poll clears the state and does
        // not repeat.
        boolean finishedPolling = System.currentTimeMillis() >= pollEndTime;

        if (!finishedPolling) {
          serviceWorker.schedule(this, POLL_DELAY, true);
        } else {
          pollEndTime = 0;
        }
      }

      // The poll runs outside the poller lock, so events can extend or stop the schedule while it
      // runs.
      pollInterfaceState();
    }
  }
}
