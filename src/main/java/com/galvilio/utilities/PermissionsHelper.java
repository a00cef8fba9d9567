/*
 * Wraps Android runtime permission checks and requests, plus the separate grant that lets an app
 * modify system settings. The caller gets a Status from request. The platform's answer then
 * arrives in the activity's onRequestPermissionsResult under the same request code, and
 * convertResult turns it into a Status, using neverAskAgain to tell a plain denial from a
 * permanent one. The write-settings path opens the system settings screen and starts one
 * background poller thread. The poller is kept in static fields guarded by permissionsLock and
 * reports the outcome to a callback.
 */
package com.galvilio.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    /**
     * Outcome of a check or request; Requesting means the answer comes later through the
     * activity's permission result callback.
     */
    public enum Status {
        Granted, Requesting, Denied, DeniedNeverAskAgain
    }

    /**
     * The one live poller; a poller keeps working only while this field still points at it, so
     * replacing or clearing the field retires the old one.
     */
    private static Thread writeSettingsPoller = null;
    /**
     * Callback of the current poller, replaced and read only under permissionsLock.
     */
    private static WriteSettingsCallback writeSettingsCallback = null;
    private static final Object permissionsLock = new Object();

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Stops at the first missing permission; an empty array yields true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether at least one of the passed permissions is not granted and this
     * application cannot ask for it anymore since the user selected Never Ask Again.
     * <p>
     * Runtime permissions only exist from Android API 23. Below that this function
     * returns true whenever at least one of the permissions is not granted.
     *
     * @param activity    Activity used for checking permissions
     * @param permissions List of permissions to check
     * @return true Permissions array is not empty and at least one permission is not granted
     * and this application cannot ask for that permission anymore
     */
    public static boolean neverAskAgain(@NonNull Activity activity, @NonNull String[] permissions) {
        List<String> pendingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                pendingPermissions.add(permissions[i]);
            }
        }

        // An empty pending list, which includes an empty input array, falls through to false.
        if (!pendingPermissions.isEmpty()) {
            if (Build.VERSION.SDK_INT >= 23) {
                for (int i = 0; i < pendingPermissions.size(); i++) {
                    // A rationale flag on any pending permission means the system will still show
                    // the request dialog for it, so the app can still ask and the answer is false.
                    if (ActivityCompat
                            .shouldShowRequestPermissionRationale(activity,
                                    pendingPermissions.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks only for permissions not yet held, so the dialog never lists granted ones. With all
     * permissions held, or an empty array, it returns Granted without calling the platform. On API
     * 23 and above the request is sent and the real answer reaches the activity's
     * onRequestPermissionsResult with requestCode, ready for convertResult. Below API 23 there is
     * no runtime request, so a missing permission yields DeniedNeverAskAgain.
     */
    public static <Parent extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> Status request(
            @NonNull Parent activity, @NonNull String[] permissions, int requestCode) {
        List<String> pendingPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                pendingPermissions.add(permissions[i]);
            }
        }
        if (!pendingPermissions.isEmpty()) {
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(activity,
                        pendingPermissions.toArray(new String[pendingPermissions.size()]),
                        requestCode);
                return Status.Requesting;
            } else {
                return Status.DeniedNeverAskAgain;
            }
        }
        return Status.Granted;
    }

    /**
     * Any result other than PERMISSION_GRANTED makes the whole request denied. neverAskAgain then
     * re-reads the current state through the activity to choose between DeniedNeverAskAgain and
     * Denied. For example, results {GRANTED, DENIED}, where the user ticked never ask again on the
     * second permission, give DeniedNeverAskAgain. Arrays of different lengths throw
     * IllegalArgumentException, and two empty arrays give Granted.
     */
    public static Status convertResult(
            @NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length != grantResults.length) {
            throw new IllegalArgumentException("permissions and grantResults have different lengths");
        }

        boolean granted = true;
        // Check all grantedResults first
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        boolean neverAskAgain = PermissionsHelper.neverAskAgain(activity, permissions);

        if (!granted) {
            if (granted || neverAskAgain) {
                return Status.DeniedNeverAskAgain;
            } else {
                return Status.Denied;
            }
        } else {
            return Status.Granted;
        }
    }

    /**
     * Receives the final Granted or Denied from the write-settings poller. It runs on the poller
     * thread while permissionsLock is held, not on the main thread.
     */
    public interface WriteSettingsCallback {
        void writeSettingsStatus(Status status);
    }

    /**
     * Opens the system screen where the user can let this package modify system settings, then
     * polls for up to timeoutSec seconds. FLAG_ACTIVITY_NEW_TASK lets the screen start from a
     * context that is not an activity, such as a service or the application context.
     */
    public static void requestWriteSettingsPermission(Context context,
                                                      WriteSettingsCallback writeSettingsCallback, int timeoutSec) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        pollWriteSettingsPermission(context, writeSettingsCallback, timeoutSec);
    }

    @TargetApi(23)
    private static void pollWriteSettingsPermission(final Context context,
                                                    WriteSettingsCallback cb, final int timeout) {
        // Retires any running poller: clearing the field makes its loop and its final report see
        // it is no longer current, and interrupt wakes it from sleep.
        Thread oldPoller = null;
        synchronized (permissionsLock) {
            PermissionsHelper.writeSettingsCallback = null;
            if (PermissionsHelper.writeSettingsPoller != null) {
                oldPoller = PermissionsHelper.writeSettingsPoller;
                PermissionsHelper.writeSettingsPoller = null;
                oldPoller.interrupt();
            }
        }
        // The join happens outside the lock because the old poller takes permissionsLock for its
        // last step, so waiting while holding the lock would never end.
        if (oldPoller != null) {
            try {
                oldPoller.join();
            } catch (InterruptedException e) {
                //EMPTY
            }
        }

        synchronized (permissionsLock) {
            PermissionsHelper.writeSettingsCallback = cb;
            PermissionsHelper.writeSettingsPoller = new Thread() {
                @Override
                public void run() {
                    boolean noTimeout;
                    long start = System.currentTimeMillis();
                    // Checks every 500 ms until this poller is replaced, interrupted or past its
                    // deadline, or until writing is allowed. With a timeout of 10 the deadline is
                    // 10 * 1000 = 10000 ms after start, so there are at most about 20 checks.
                    while (PermissionsHelper.writeSettingsPoller == this) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            break;
                        }
                        if (isInterrupted()) {
                            break;
                        }
                        noTimeout = (System.currentTimeMillis() - start) <= (timeout * 1000);
                        if (!noTimeout || Settings.System.canWrite(context)) {
                            break;
                        }
                    }

                    // Read again after the loop so that a timed-out or interrupted poller still
                    // reports the actual state.
                    boolean granted = Settings.System.canWrite(context);

                    synchronized (permissionsLock) {
                        // A replaced poller reports nothing, so only the newest request's callback
                        // fires.
                        if (PermissionsHelper.writeSettingsPoller == this) {
                            if (PermissionsHelper.writeSettingsCallback != null) {
                                PermissionsHelper.writeSettingsCallback
                                        .writeSettingsStatus(
                                                !granted ? PermissionsHelper.Status.Denied
                                                        : PermissionsHelper.Status.Granted);
                            }
                        }
                    }
                }
            };
            PermissionsHelper.writeSettingsPoller.start();
        }
    }
}
