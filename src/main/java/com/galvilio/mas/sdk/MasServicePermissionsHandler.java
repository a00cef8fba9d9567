package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galvilio.utilities.PermissionsHelper;
import com.galvilio.utilities.logger.Logger;

/**
 * A helper class that processes startup logic at the start of MasService.
 */
public class MasServicePermissionsHandler
{
    /** Identifier for logging purposes. */
    private static final String TAG = MasServicePermissionsHandler.class.getName();

    /**
     * List of dangerous permissions required by this class.
     */
    private static final String[] requiredPermissions =
            new String[] {
                    // There are currently no permission requirements for MAS
            };

    /**
     * Checks if all requested permissions were already granted.
     *
     * @param context The context
     * @return True if all required permissions are granted
     */
    public static boolean hasPermissions(Context context) {
        // Both conditions must hold; WRITE_SETTINGS is checked first, matching the order the
        // request flow follows.
        return !needToRequestWriteSettingsPermission(context) &&
                PermissionsHelper.hasPermissions(context, requiredPermissions);
    }


    /**
     * Check if the device is running Android 6.0, the app targets SDK 23 or newer (or the target
     * is unknown) and the WRITE_SETTINGS permission is not yet granted.
     *
     * The WRITE_SETTINGS permission requires special handling in Android M.
     *
     * @param context The context
     * @return True if WRITE_SETTINGS permission needs to be requested; false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean needToRequestWriteSettingsPermission(Context context) {
        boolean needToRequest = false;

        // -1 marks an unknown target, which is treated like a target of M or newer, so the
        // permission is still requested.
        int targetSdkVersion = -1;

        // Lookup failures are swallowed on purpose; targetSdkVersion then stays -1.
        try {
            PackageManager packageMgr = context.getPackageManager();
            ApplicationInfo appInfo = packageMgr.getApplicationInfo(context.getPackageName(), 0);
            if (appInfo != null) {
                targetSdkVersion = appInfo.targetSdkVersion;
            }
        } catch (Exception e) {
        }

        // Only the exact release string "6.0" qualifies, so other M builds such as "6.0.1" and all
        // later versions never request WRITE_SETTINGS through this path.
        if ("6.0".equals(Build.VERSION.RELEASE)) {
            if ((targetSdkVersion >= Build.VERSION_CODES.M || targetSdkVersion < 0)
                    && !Settings.System.canWrite(context)) {
                needToRequest = true;
            }
        }

        return needToRequest;
    }


    /**
     * Get list of strings to be used in log messages, for concatenating the required permissions.
     *
     * @return String of the list of dangerous permissions to be requested.
     */
    private static String getDangerousPermissionsString() {
        StringBuilder requiredPermissionsSb = new StringBuilder();
        for (String permission : requiredPermissions) {
            if (requiredPermissionsSb.length() > 0) {
                requiredPermissionsSb.append(", ");
            }
            requiredPermissionsSb.append(permission);
        }

        // With the list empty, as it is now, logs show "none" rather than an empty string.
        return requiredPermissionsSb.length() == 0
                ? "none"
                : requiredPermissionsSb.toString();
    }


    /**
     * Begins execution of this class, and requests permissions if needed.
     *
     * @param context The context
     */
    public final void startPermissionsRequest(Context context) {
        Logger.d(TAG, "Starting permissions request");
        // WRITE_SETTINGS is handled first; dangerous permissions are checked later in
        // writeSettingsPermissionsGranted once it is granted.
        if (!needToRequestWriteSettingsPermission(context)) {
            if (PermissionsHelper.hasPermissions(context, requiredPermissions)) {
                Logger.d(TAG, "Permissions already granted");
                permissionsRequestComplete(context, true);
            } else {
                String permStr = getDangerousPermissionsString();
                Logger.d(TAG, "Requesting dangerous permissions: " + permStr);
                requestDangerousPermissions(context, requiredPermissions);
            }
        } else {
            Logger.d(TAG, "Requesting WRITE_SETTINGS permission");
            requestWriteSettingsPermission(context);
        }
    }


    /**
     * Once the WRITE_SETTINGS permission is granted, check if other permissions are needed.
     *
     * @param context The context
     */
    public final void writeSettingsPermissionsGranted(Context context) {
        Logger.d(TAG, "WRITE_SETTINGS permission granted");
        if (!PermissionsHelper.hasPermissions(context, requiredPermissions)) {
            String permStr = getDangerousPermissionsString();
            Logger.d(TAG, "Requesting dangerous permissions: " + permStr);
            requestDangerousPermissions(context, requiredPermissions);
        } else {
            Logger.d(TAG, "Dangerous permissions already granted");

            permissionsRequestComplete(context, true);
        }
    }


    /**
     * Called when the permissions request is complete; logs the result and starts MasService
     * whether or not the permissions were granted.
     *
     * @param context The context
     * @param permissionsGranted true if requested permissions are granted; false otherwise
     */
    public void permissionsRequestComplete(Context context, boolean permissionsGranted) {
        // MasService is started in every case, so a refusal never blocks startup.
        Logger.d(TAG, "Permissions " + (!permissionsGranted ? "not " : "") + "granted; starting MasService");
        startMasService(context);
    }


    /**
     * Starts the Mas Service.
     *
     * @param context The context
     */
    public final void startMasService(Context context) {
        Logger.d(TAG, "Starting MAS service");
        MasService.startAsConfigured(context);
    }


    /**
     * Requests dangerous permissions.
     *
     * This spawns a new activity to handle the permissions requested; this is an overridable method.
     *
     * @param context The context
     * @param perms Array of permissions to be requested.
     */
    public void requestDangerousPermissions(Context context, String[] perms) {
        Logger.d(TAG, "Starting dangerous permissions request activity");
        Intent intent = new Intent(context, MasServicePermissionsActivity.class);
        // NEW_TASK is required because the context may be a service rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, perms);
        context.startActivity(intent);
    }


    /**
     * Request WRITE_SETTINGS permission.
     *
     * This spawns a new activity to handle the permission flow; this is an overridable method.
     *
     * @param context The context
     */
    public void requestWriteSettingsPermission(Context context) {
        Logger.d(TAG, "Starting WRITE_SETTINGS permission request activity");
        Intent intent = new Intent(context, MasServicePermissionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The activity treats a first entry of WRITE_SETTINGS as the settings flow, so it must be
        // the only element here.
        String[] perms = {Manifest.permission.WRITE_SETTINGS};
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, perms);

        context.startActivity(intent);
    }
}
