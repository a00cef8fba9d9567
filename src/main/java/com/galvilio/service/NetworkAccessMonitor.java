package com.galvilio.service;

import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that combines PowerStateMonitors and InterfaceStateMonitor
 * to determine if the app can access the network.
 */
public class NetworkAccessMonitor {

  /**
   * Specifies how the monitor should behave when in idle mode.
   */
  public enum IdleModeBehaviour {
    /**
     * Disallows network access while in idle mode.
     */
    DisallowIdleAccess,

    /**
     * Acts as though idle mode is disabled.
     */
    AllowIdleAccess
  }

  /**
   * Implement this interface in order to be notified of changes that might affect whether the app can access
   * the network.
   */
  public interface NetworkAccessListener {
    /**
     * Called when the network access status changed.
     */
    void networkAccessChanged();
  }

  private static final String TAG = NetworkAccessMonitor.class.getName();

  private final PowerStateMonitor powerStateMonitor;
  private final InterfaceStateMonitor interfaceStateMonitor;

  private IdleModeBehaviour idleModeBehaviour;

  /**
   * Any idle-mode change is forwarded whatever its flags; listeners re-query canAccessNetwork
   * themselves.
   */
  private final PowerStateMonitor.PowerStateListener powerStateListener = new PowerStateMonitor.PowerStateListener() {
    @Override
    public void idleModeChanged(boolean isIdle, boolean isIdleConsideredOk) {
      networkAccessChanged();
    }
  };

  /**
   * Only connectivity and airplane-mode changes affect access; the other callbacks are ignored on
   * purpose.
   */
  private final InterfaceStateMonitor.InterfaceStateListener interfaceStateListener
      = new InterfaceStateMonitor.InterfaceStateListener() {
    @Override
    public void checkInterfaceState() {}

    @Override
    public void defaultInterfaceChanged(InterfaceType value) {}

    @Override
    public void wifiIdsChanged(String ssid, String bssid) {}

    @Override
    public void connectivityChanged(InterfaceType type, boolean connected) {
      networkAccessChanged();
    }

    @Override
    public void airplaneModeChanged(boolean isAirplaneModeOn) {
      networkAccessChanged();
    }
  };

  private boolean running = false;

  /**
   * Not synchronized, so register, unregister and notify must run on one thread, or iteration may
   * throw ConcurrentModificationException.
   */
  private List<NetworkAccessListener> listeners = new ArrayList<NetworkAccessListener>();

  public NetworkAccessMonitor(final InterfaceStateMonitor interfaceStateMonitor, final
                              PowerStateMonitor powerStateMonitor) {
    this.powerStateMonitor = powerStateMonitor;
    this.interfaceStateMonitor = interfaceStateMonitor;
  }

  /**
   * Starts the monitor. Must be called before the monitor is used.
   * @param idleModeBehaviour Specifies how to behave when idle mode is enabled.
   */
  public void start(IdleModeBehaviour idleModeBehaviour) {
    // The running check and the setting of idleModeBehaviour happen under one lock, so a second
    // start cannot change the behaviour.
    synchronized (this) {
      if (this.running) {
        Logger.d(TAG, "Tried to start NetworkAccessMonitor when it was already running");
        return;
      }

      this.running = true;
      // Until start runs this is null, so in idle mode access is refused unless battery
      // optimizations are ignored.
      this.idleModeBehaviour = idleModeBehaviour;

      this.powerStateMonitor.registerListener(this.powerStateListener);
      this.interfaceStateMonitor.registerListener(this.interfaceStateListener);
    }
  }

  /**
   * Stops the monitor.
   */
  public synchronized void stop() {
    if (!this.running) {
      Logger.d(TAG, "Tried to stop NetworkAccessMonitor when it was not running");
      return;
    }

    this.running = false;

    this.powerStateMonitor.unregisterListener(this.powerStateListener);
    this.interfaceStateMonitor.unregisterListener(this.interfaceStateListener);
  }

  /**
   * Enables idle mode exception. Makes the monitor act as though idle mode was disabled
   * for a while.
   */
  public void overrideIdleMode() {
    this.powerStateMonitor.overrideIdleMode();
  }

  /**
   * Checks if the app can access the network at this moment.
   * @return true if the app can access the network; false if not.
   */
  public boolean canAccessNetwork() {
    if (!this.isNetworkAccessAllowed()) {
      return false;
    }

    // Being allowed is checked first; a connected interface alone is not enough.
    if (!this.interfaceStateMonitor.isAnyConnected()) {
      Logger.v(TAG, "No connected interfaces. No network access");
      return false;
    }

    return true;
  }

  /**
   * Checks if the app is allowed to access the network. This is not the same as whether it can - there
   * may not be any connected interfaces for the app to use.
   * @return true if network access is allowed; false if not.
   */
  public boolean isNetworkAccessAllowed() {
    if (this.interfaceStateMonitor.isInAirplaneMode()) {
      // Airplane mode implies that there are no connected interfaces,
      // but the check is done for clarity
      // (so that the logger can print a useful message.)
      Logger.v(TAG, "Device is in airplane mode. No network access");

      return false;
    }

    // Idle mode blocks access only when battery optimizations are not ignored and the behaviour is
    // not AllowIdleAccess.
    if (this.powerStateMonitor.isInIdleMode()) {
      if (!this.powerStateMonitor.isIgnoringBatteryOptimizations() &&
          this.idleModeBehaviour != IdleModeBehaviour.AllowIdleAccess) {
        Logger.v(TAG, "In idle mode. No network access");

        return false;
      } else {
        Logger.v(TAG, "In idle mode, but allowing access anyways");
      }
    }

    return true;
  }

  private void networkAccessChanged() {
    for (NetworkAccessListener listener : this.listeners) {
      listener.networkAccessChanged();
    }
  }

  /**
   * Registers an object to be notified of changes that may affect whether the app can access the network.
   * @param listener An object to be notified.
   */
  public void registerListener(NetworkAccessListener listener) {
    if (listener == null) {
      Logger.w(TAG, "Tried to register null listener; Ignoring");
      return;
    }

    // Duplicates are not filtered, so the same listener registered twice is notified twice.
    this.listeners.add(listener);
  }

  /**
   * Unregisters a listener object.
   * @param listener A previously registered listener object.
   */
  public void unregisterListener(NetworkAccessListener listener) {
    // Removes only one copy of a listener registered more than once.
    this.listeners.remove(listener);
  }
}
