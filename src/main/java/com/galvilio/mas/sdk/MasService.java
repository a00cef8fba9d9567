package com.galvilio.mas.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasProcessConfig;
import com.galvilio.mas.sdk.internal.MasServiceCore;
import com.galvilio.mas.sdk.internal.VTunSocketApi;
import com.galvilio.protocol.CodecException;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper class used for setting up MAS as well as starting and stopping it.
 *
 * Using MAS starts with a simple call to either {@link #startWithConfig(Context, MasConfig)} or
 * {@link #startWithConfig(Context, MasConfig, MasServicePermissionsHandler)}.
 * Some of the parameters passed to this method are: context, MAS configuration and an optional permission handling
 * class, that can customize the way MAS requests permissions from the user.
 */
@SuppressWarnings("WeakerAccess")
public class MasService extends MasServiceCore {
    /**
     * Log tag shared by all static methods.
     */
    private static final String TAG = MasService.class.getName();

    /**
     * Shared by setup, start, startAsConfigured and serviceConnection. A null value means setup
     * has not run.
     */
    private static MasConfig masConfig = null;

    /**
     * Stores the permissions handler (or null if it has not been set)
     */
    protected static MasServicePermissionsHandler permissionsHandler = null;

    /**
     * A single static connection, so stop unbinds exactly the connection that startAsConfigured
     * bound.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            IMasService masService = IMasService.Stub.asInterface(iBinder);
            if (masService == null) {
                return;
            }

            // Without a config nothing is sent. The service still keeps the copy passed in the
            // start intent.
            if (masConfig == null) {
                return;
            }

            byte[] masConfigBytes = masConfig.serialize();
            // Empty or missing serialized bytes are not sent, so the service never receives an
            // empty config.
            if (masConfigBytes == null || masConfigBytes.length < 1) {
                Logger.d(TAG, "Could not serialize MasConfig; Not sending it to the service");
                return;
            }

            Logger.d(TAG, "Service connected; Setting MAS configuration");

            try {
                // This runs on every connect, including reconnections after the service restarts,
                // so the service always gets the current config.
                masService.setMasServiceConfig(masConfigBytes);
            } catch (RemoteException e) {
                Logger.d(TAG, "Error setting MasServiceConfig: " + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Do nothing
        }
    };

    /**
     * Prepares the context and configuration for the service, using the default permissions handler.
     * It does not start the service itself.
     *
     * @param callerContext The context from which the service is started.
     * @param config The configuration for the service.
     * @see MasService#setup(Context, MasConfig, MasServicePermissionsHandler)
     */
    public static void setup(Context callerContext, MasConfig config)
            throws NullPointerException, InvalidParameterException, CodecException, IOException {
        setup(callerContext, config, new MasServicePermissionsHandler());
    }

    /**
     * Prepares the context and configuration for the service.
     * If the context, its files directory or the permissions handler is missing it will not prepare the service.
     * It does not start the service itself.
     *
     * @param callerContext The context from which the service is started.
     * @param config The configuration for the service.
     * @param permissionsHandler The permissions handler for the service.
     * @see MasService#setup(Context, MasConfig)
     */
    @SuppressWarnings("ConstantConditions")
    public static void setup(Context callerContext, MasConfig config,
                             MasServicePermissionsHandler permissionsHandler) throws NullPointerException,
            InvalidParameterException, CodecException, IOException {

        // All checks run before any static state changes, so a failed setup leaves the previous
        // handler and config in place.
        if (callerContext == null) {
            throw new NullPointerException("Context is null");
        }

        if (callerContext.getFilesDir() == null) {
            throw new NullPointerException("context.getFilesDir() is null");
        }

        if (permissionsHandler == null) {
            throw new NullPointerException("Permissions handler is null");
        }

        Logger.d(TAG, "Setting MAS configuration");

        MasService.permissionsHandler = permissionsHandler;
        // The config itself is not checked here. A null config is stored, and start later throws
        // IllegalStateException.
        MasService.masConfig = config;
    }

    /**
     * Immediately starts the service with supplied configuration, using the default permissions handler.
     *
     * @param callerContext The context from which the service is started.
     * @param config The configuration for the service.
     * @see MasService#startWithConfig(Context, MasConfig, MasServicePermissionsHandler)
     */
    public static void startWithConfig(Context callerContext, MasConfig config) throws NullPointerException,
                InvalidParameterException, CodecException, IOException {
        startWithConfig(callerContext, config,  new MasServicePermissionsHandler());
    }

    /**
     * Immediately starts the service with supplied configuration and permissions handler.
     *
     * @param callerContext The context from which the service is started.
     * @param config The configuration for the service.
     * @param permissionsHandler The permissions handler for the service.
     * @see MasService#startWithConfig(Context, MasConfig)
     */
    public static void startWithConfig(Context callerContext, MasConfig config,
                                       MasServicePermissionsHandler permissionsHandler) throws NullPointerException,
            InvalidParameterException, CodecException, IOException {
        MasService.setup(callerContext, config, permissionsHandler);
        MasService.start(callerContext);
    }

    /**
     * Starts the service requesting necessary permissions if needed.
     * The service must be previously configured with
     * {@ref MasService.setup} before calling this method.
     *
     * @param callerContext The context from which the service is started.
     */
    public static void start(Context callerContext) throws IllegalStateException, NullPointerException, CodecException,
            IOException {
        if (masConfig == null) {
            throw new IllegalStateException("Config is not set");
        }

        if (permissionsHandler == null) {
            throw new IllegalStateException("Permissions handler is not set");
        }

        if (callerContext == null) {
            throw new NullPointerException("Context is null");
        }

        // -1 means the target SDK is unknown. If the package lookup fails, only the device version
        // decides the path below.
        int targetSdkVersion = -1;
        try {
            PackageManager pm = callerContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    callerContext.getPackageName(),
                    0);
            if (ai != null) {
                targetSdkVersion = ai.targetSdkVersion;
            }
        } catch (Exception ignored) {
        }

        // Runtime permissions apply from API 23 (M). On older devices, or for apps targeting below
        // M, the service starts directly. Otherwise the permissions handler is asked first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (targetSdkVersion >= 0 && targetSdkVersion < Build.VERSION_CODES.M)) {

            MasService.startAsConfigured(callerContext);
            return;
        }

        Logger.d(TAG, "Starting permissions request");
        permissionsHandler.startPermissionsRequest(callerContext);
    }

    /**
     * Starts up the service with the previously set config and binds to it.
     * This is the last step in starting the service.
     *
     * @param callerContext The context from which the service is started.
     */
    @SuppressWarnings("ConstantConditions")
    protected static void startAsConfigured(Context callerContext) {
        if (masConfig == null) {
            throw new IllegalStateException("Config is not set");
        }

        if (callerContext == null) {
            throw new NullPointerException("Null context provided");
        }

        Logger.d(TAG, "Starting the service");

        Bundle serviceArgs = new Bundle();
        // The config travels in the start intent as well as over the binder once connected.
        serviceArgs.putSerializable(MAS_CONFIG_EXTRA_KEY, masConfig);

        Intent mIntent = new Intent(callerContext, MasService.class);
        mIntent.putExtras(serviceArgs);
        // The service is started before it is bound, so it keeps running after unbind until stop
        // calls stopService.
        callerContext.startService(mIntent);

        Context applicationContext = callerContext.getApplicationContext();

        if (applicationContext == null) {
            throw new NullPointerException("Null application context provided");
        }

        // Binding through the application context keeps the binding independent of the caller's
        // lifecycle.
        Intent serviceIntent = new Intent(applicationContext, MasService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. BIND_IMPORTANT and
        // BIND_ABOVE_CLIENT raise its priority relative to this process.
        applicationContext.bindService(serviceIntent, serviceConnection,
                Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    /**
     * Stops the service.
     *
     * @param callerContext The context from which the service is stopped.
     */
    public static void stop(Context callerContext) {
        Logger.d(TAG, "Stopping the service");

        // With a null context this only logs and does nothing.
        if (callerContext != null) {
            Context applicationContext = callerContext.getApplicationContext();

            if (applicationContext != null) {
                try {
                    applicationContext.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    Logger.d(TAG, "Service was not bound: " + e.getMessage());
                }
            }

            Intent mIntent = new Intent(callerContext, MasService.class);
            callerContext.stopService(mIntent);
        }
    }

    /**
     * Initializes MAS virtual socket functionality via JNI.
     *
     * @param context Context.
     */
    public static void initProcess(Context context) throws IllegalArgumentException, IllegalStateException {
        // A null config means process flags 0 and no DNS socket tag.
        initProcess(context, null);
    }

    /**
     * Initializes MAS virtual socket functionality via JNI.
     *
     * @param context Context.
     * @param processFlags Flags to pass to the native init function.
     */
    public static void initProcess(Context context, int processFlags) throws IllegalArgumentException,
            IllegalStateException {
        MasProcessConfig tmpConfig = new MasProcessConfig();
        tmpConfig.processFlags = processFlags;

        initProcess(context, tmpConfig);
    }

    /**
     * Initializes MAS virtual socket functionality via JNI.
     *
     * @param context Context.
     * @param config MAS Process configuration (may be null, then no process flags are used).
     */
    @SuppressWarnings("SameParameterValue")
    public static void initProcess(Context context, MasProcessConfig config) throws IllegalArgumentException,
            IllegalStateException {
        if (context == null) {
            throw new IllegalArgumentException("context is null; cannot initialize virtual sockets");
        }

        if (context.getFilesDir() == null) {
            throw new IllegalStateException("context.getFilesDir() is null; cannot initialize virtual sockets");
        }

        Logger.d(TAG, "Initializing VTUN API");

        // The native libraries must be loaded before the first native call below.
        VTunSocketApi.loadLibraries(context);

        // The native side receives the app's files directory path, which is why a null getFilesDir
        // is rejected above.
        VTunSocketApi.initTunSock(context.getFilesDir().toString(),
                (config != null) ? config.processFlags : 0);

        // The DNS socket tag is changed only when the config supplies one.
        if (config != null && config.dnsSocketTag != null) {
            VTunSocketApi.setDnsSocketTag(config.dnsSocketTag.value());
        }
    }

    /**
     * Returns a list of MAS virtual DNS servers.
     *
     * @param timeoutMs A timeout used when waiting for the list
     * @return List of known virtual DNS servers
     */
    public static List<InetSocketAddress> getVirtualDnsServers(int timeoutMs) {
        List<InetSocketAddress> ret = new ArrayList<>();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
        List<VTunSocketApi.SockAddrData> dnsServers = new ArrayList<>();

        // A negative return or an empty list both give an empty result. A non-zero errno separates
        // a real failure from simply having no servers.
        if (VTunSocketApi.vDnsGetAddrs(dnsServers, timeoutMs, errno) < 0 || dnsServers.isEmpty()) {
            if (errno.errno != 0) {
                Logger.d(TAG, "Failed to get virtual DNS servers: " + errno.getFormattedString());
            } else {
                Logger.d(TAG, "No virtual DNS servers available");
            }

            return ret;
        }

        for (VTunSocketApi.SockAddrData dnsAddrData : dnsServers) {
            InetAddress addr;
            try {
                // Only 4- or 16-byte addresses are accepted. Any other length throws, and that
                // server is skipped instead of failing the whole list.
                addr = InetAddress.getByAddress(dnsAddrData.addr);
            } catch (UnknownHostException e) {
                Logger.d(TAG, "Skipping virtual DNS server: " + e.getMessage());
                continue;
            }

            InetSocketAddress inetAddr = new InetSocketAddress(addr, dnsAddrData.port);

            ret.add(inetAddr);
        }

        return ret;
    }

}
