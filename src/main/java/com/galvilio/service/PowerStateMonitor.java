/*
 * Tracks whether the device is in deep or light idle mode on Android M and later, and reports each
 * change of that state to the idleModeChanged hook and registered listeners together with whether
 * the app ignores battery optimizations. Idle broadcasts are handed to the ServiceWorker, which
 * recomputes the state in updateIdleModeState. overrideIdleMode forces a not-idle reading for
 * IDLE_OVERRIDE_DISABLE_DELAY ms, after which a helper thread clears the override and recomputes.
 * Light idle is read through reflection on N and later.
 */
package com.galvilio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PowerStateMonitor {
  private static final String TAG = PowerStateMonitor.class.getName();

  /** Told of the same idle mode changes as idleModeChanged. */
  public interface PowerStateListener {
    void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations);
  }

  private final List<PowerStateListener> listeners = new CopyOnWriteArrayList<>();

  public void registerListener(PowerStateListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(PowerStateListener listener) {
    listeners.remove(listener);
  }

  /**
   * This intent is sent to the app when device enters / leaves "light idle mode".
   *
   * <p>Constant Value: "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED"</p>
   */
  private static final String ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED = "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED";

  /**
   * Length in ms of an idle override; after it the disabler thread ends the override.
   */
  private static final int IDLE_OVERRIDE_DISABLE_DELAY = 8000;

  private final Context context;
  private final PowerManager osPowerMgr;
  private final ServiceWorker serviceWorker;
  private boolean started = false;
  /**
   * Last reported idle state; it starts false, so the first update reports only if the device is
   * already idle.
   */
  private boolean idleMode = false;
  /**
   * While true, isInIdleMode reports false; set by overrideIdleMode and cleared by
   * IdleOverrideDisabler.
   */
  private boolean idleOverride = false;

  /**
   * Non-null while an override is running, which also blocks a second override from starting.
   */
  private IdleOverrideDisabler idleOverrideDisabler = null;

  /**
   * Deep and light idle actions lead to the same recomputation on the worker, since
   * updateIdleModeState reads both states.
   */
  private final BroadcastReceiver idleModeIntentListener = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, final Intent intent) {
      if (intent != null) {
        serviceWorker.queueImportant(new Runnable() {
          @Override
          public void run() {
            if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
              Logger.d(TAG, "Got deep idle mode change intent");
              updateIdleModeState();
            }

            if (ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction())) {
              Logger.d(TAG, "Got light idle mode change intent");
              updateIdleModeState();
            }
          }
        });
      }
    }
  };

  public PowerStateMonitor(Context context, ServiceWorker serviceWorker) {
    this.context = context;
    this.osPowerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    this.serviceWorker = serviceWorker;
  }

  /**
   * Registers for idle broadcasts only on M and later, then computes the initial state after
   * releasing the lock.
   */
  public void start() {
    synchronized (this) {
      if (started) {
        return;
      }

      this.started = true;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        IntentFilter filter = new IntentFilter();

        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);

        context.registerReceiver(idleModeIntentListener, filter);
      }
    }

    updateIdleModeState();
  }

  /**
   * Interrupting the disabler cuts the override short; that thread then clears the override and
   * recomputes the state at once.
   */
  public synchronized void stop() {
    if (!started) {
      return;
    }

    if (idleOverrideDisabler != null) {
      idleOverrideDisabler.interrupt();
    }

    started = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.unregisterReceiver(idleModeIntentListener);
    }
  }

  /**
   * Only one override runs at a time, and the recomputation right after it reports a change from
   * idle to not idle. Example: on an idle device an override at t=0 reports false; near t=8000 the
   * disabler clears it and, if the device is still idle, true is reported.
   */
  public void overrideIdleMode() {
    synchronized (this) {
      if (!started) {
        Logger.d(TAG, "Can't override idle mode; Not started");
        return;
      }

      if (this.idleOverrideDisabler != null) {
        Logger.d(TAG, "Can't override idle mode; Already overridden");
        return;
      }

      Logger.d(TAG, "Overriding idle mode");

      this.idleOverride = true;
      this.idleOverrideDisabler = new IdleOverrideDisabler();
      this.idleOverrideDisabler.start();
    }

    updateIdleModeState();
  }

  public boolean isInDeepIdleMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return osPowerMgr.isDeviceIdleMode();
    } else {
      return false;
    }
  }

  public boolean isInLightIdleMode() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      boolean mode = false;

      try {
        // Light idle mode is queried through the hidden power manager service
        // (the private "mService" field of PowerManager) using reflection.
        Field pmField = osPowerMgr.getClass().getDeclaredField("mService");
        pmField.setAccessible(true);

        final Object pmObj = pmField.get(osPowerMgr);

        final Method isLightDeviceIdleMode = pmObj.getClass().getDeclaredMethod("isLightDeviceIdleMode");
        isLightDeviceIdleMode.setAccessible(true);

        // The reflective result is unboxed here; any failure along the way, such as a missing
        // field or method, is logged and leaves mode false.
        mode = (Boolean) isLightDeviceIdleMode.invoke(pmObj);
      } catch (Exception e) {
        Logger.e(TAG, "Unable to determine light idle mode state: " + e.toString());
      }

      return mode;
    }

    return false;
  }

  /**
   * The override takes precedence over both deep and light idle.
   */
  public boolean isInIdleMode() {
    return !idleOverride
      && (isInDeepIdleMode() || isInLightIdleMode());
  }

  /**
   * Returns 'true' if the application ignores battery optimizations.
   * In the default state the application is NOT ignoring battery optimizations
   * and 'false' is returned.
   */
  public boolean isIgnoringBatteryOptimizations() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return osPowerMgr.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    return false;
  }

  protected void idleModeChanged(boolean isInIdleMode, boolean isIgnoringBatteryOptimizations) {
  }

  /**
   * Notifies only when the computed state differs from the last reported one; the
   * battery-optimization state is read only then and passed along with it.
   */
  private void updateIdleModeState() {
    boolean isInIdleMode = isInIdleMode();

    if (idleMode != isInIdleMode) {
      idleMode = isInIdleMode;

      boolean isIgnoringBatteryOptimizations = isIgnoringBatteryOptimizations();

      Logger.d(TAG, "Idle mode has changed to: " + this.idleMode
        + "; ignoring battery optimizations: " + isIgnoringBatteryOptimizations);

      idleModeChanged(this.idleMode, isIgnoringBatteryOptimizations);
      for (PowerStateListener listener : listeners) {
        listener.idleModeChanged(this.idleMode, isIgnoringBatteryOptimizations);
      }
    }
  }

  /**
   * Sleeps for the override length, or less if stop interrupts it, then under the monitor lock
   * clears the override and the disabler reference so a new override can start, and recomputes the
   * state after releasing the lock.
   */
  private class IdleOverrideDisabler extends Thread {
    @Override
    public void run() {
      try {
        sleep(IDLE_OVERRIDE_DISABLE_DELAY);
      } catch (InterruptedException e) {
        // Interrupted early; the override ends right away.
      }

      synchronized (PowerStateMonitor.this) {
        Logger.d(TAG, "Done overriding idle mode");

        idleOverride = false;
        idleOverrideDisabler = null;
      }

      updateIdleModeState();
    }
  }
}
