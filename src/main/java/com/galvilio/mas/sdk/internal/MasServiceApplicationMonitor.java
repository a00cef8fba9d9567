/*
 * Keeps a bound connection to MasService and asks it to wake up whenever an activity of a
 * registered application resumes, or the service reports the Limited or Ready state, on Android M
 * and above. start binds with BIND_AUTO_CREATE. Once connected, the connection handler registers
 * serviceCallback with the service and only then stores the IMasService proxy, which
 * checkConnectivity reads under the monitor's lock. registerApplication adds this object once as
 * activity lifecycle listener of each application, and deregisterApplication removes it. stop
 * clears the proxy and unbinds, so later resumes and state updates make no wake-up call.
 */
package com.galvilio.mas.sdk.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.mas.sdk.IMasService;
import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.utilities.logger.Logger;

import java.util.HashSet;
import java.util.Set;

@TargetApi(14)
public class MasServiceApplicationMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = MasServiceApplicationMonitor.class.getName();

    /**
     * Publishes the service proxy only after callback registration succeeds. If the binder can't
     * be wrapped or registration throws RemoteException, the field is left untouched and
     * checkConnectivity keeps returning early.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            IMasService iMasService = IMasService.Stub.asInterface(service);
            if (iMasService == null) {
                Logger.e(TAG, "Failed to create IMasService from iBinder");
                return;
            }

            Logger.d(TAG, "MasService connected");

            try {
                iMasService.registerCallback(serviceCallback);
            }
            catch (RemoteException e) {
                Logger.e(TAG, "Failed to register IMasServiceCallback handler");
                return;
            }

            // Locks on the monitor itself, the same lock the synchronized methods hold, so
            // checkConnectivity and stop see a consistent proxy.
            synchronized (MasServiceApplicationMonitor.this) {
                MasServiceApplicationMonitor.this.iMasService = iMasService;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.e(TAG, "MasService disconnected");

            // Clearing the proxy makes checkConnectivity return early until the service connects
            // again.
            synchronized (MasServiceApplicationMonitor.this) {
                MasServiceApplicationMonitor.this.iMasService = null;
            }
        }
    };

    /**
     * Receives service state updates over binder; connectivity state updates are accepted and
     * ignored.
     */
    private final IMasServiceCallback serviceCallback = new IMasServiceCallback.Stub() {
        @Override
        public void masServiceStateUpdated(MasServiceState masServiceState) {
            // Connectivity is checked only once the service reports Limited or Ready; other
            // states are ignored.
            if ((MasServiceState.Limited == masServiceState) ||
                    (MasServiceState.Ready == masServiceState)) {
                // Checking the connectivity is only allowed on Android M and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkConnectivity("MasService state updated to: "
                            + masServiceState.toString());
                }
            }
        }

        @Override
        public void masConnectivityStateUpdated(MasServiceConnectivityState masServiceConnectivityState) {
        }
    };

    /**
     * Set only by the connection handler, and cleared by onServiceDisconnected and stop; while it
     * is null no wake-up calls are made.
     */
    private IMasService iMasService = null;
    /**
     * Keyed by Application instance, so a second registration of the same application is refused
     * with a warning instead of adding a duplicate lifecycle listener.
     */
    private Set<Application> registeredApplications = new HashSet<>();

    /**
     * Registers an application.
     *
     * @param application The application to register.
     */
    public synchronized void registerApplication(Application application) {
        String packageName = application.getPackageName();

        if (registeredApplications.add(application)) {
            Logger.d(TAG, "Registering application '"
                    + packageName + "' with the MAS service");

            application.registerActivityLifecycleCallbacks(this);
        }
        else {
            Logger.w(TAG, "Can't register '"
                    + packageName + "' with the MAS service; Already registered");
        }
    }

    /**
     * Deregisters an application.
     *
     * @param application The application to deregister.
     */
    public synchronized void deregisterApplication(Application application) {
        String packageName = application.getPackageName();

        // Only an application added earlier is unregistered as listener target; otherwise the call
        // just logs a warning.
        if (registeredApplications.remove(application)) {
            Logger.d(TAG, "Deregistering application '"
                    + packageName + "' from the MAS service");

            application.unregisterActivityLifecycleCallbacks(this);
        }
        else {
            Logger.w(TAG, "Can't deregister '"
                    + packageName + "' from the MAS service; Not yet registered");
        }
    }

    /**
     * Binds to the MasService.
     *
     * @param context The context to use to bind.
     */
    public synchronized void start(Context context) {
        if (null == context) {
            Logger.e(TAG, "Can't start MasServiceApplicationMonitor; Context is null");
            return;
        }

        Logger.d(TAG, "Binding to MAS service");

        // BIND_AUTO_CREATE creates the service if it isn't running; the proxy arrives later,
        // asynchronously, in onServiceConnected.
        Intent intent = new Intent(context, MasService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the MasService.
     *
     * @param context The context to use to unbind.
     */
    public synchronized void stop(Context context) {
        if (null == context) {
            Logger.e(TAG, "Can't stop MasServiceApplicationMonitor; Context is null");
            return;
        }

        Logger.d(TAG, "Unbinding from MAS service");

        // Cleared before unbinding so that wake-up requests stop at once, without waiting for a
        // disconnect notice.
        iMasService = null;

        context.unbindService(serviceConnection);
    }

    /**
     * Shared by both triggers; reason only feeds the log line. A RemoteException from the wake-up
     * call is logged and swallowed, so neither the lifecycle callback nor the service callback
     * throws.
     */
    private synchronized void checkConnectivity(String reason) {
        if (null == iMasService) {
            return;
        }

        try {
            Logger.d(TAG, reason + "; "
                    + "Checking connectivity");

            iMasService.wakeUpMasService();
        }
        catch (RemoteException e) {
            Logger.e(TAG, "Failed to check connectivity; " + e.toString());
        }
    }

    /**
     * Each resume of an activity in any registered application triggers a wake-up request;
     * switching back and forth between two activities calls it once per resume.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Checking the connectivity is only allowed on Android M and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkConnectivity("Activity '"
                    + activity.getLocalClassName() + "' resumed");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
