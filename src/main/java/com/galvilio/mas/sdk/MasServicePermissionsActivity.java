package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.Window;

import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.PermissionsHelper;

/**
 * An activity that is started when there are runtime permissions to request.
 * This activity is then responsible for notifying the {@link MasService}
 * that the permissions have been granted or not.
 */
@TargetApi (Build.VERSION_CODES.M)
public class MasServicePermissionsActivity extends Activity implements
    ActivityCompat.OnRequestPermissionsResultCallback
{
    /** Request code used when requesting the permissions, to identify the result. */
    protected static final int PERMISSIONS_REQUEST_CODE = 1;

    /** The key for a String[] array extra that contains the list of dangerous permissions to request. */
    public static final String PERMISSIONS_EXTRA = "MasServicePermissions";

    /** The timeout (in seconds) to wait for the user to grant WRITE_SETTINGS permission */
    private static final int writeSettingsTimeout = 60;

    /** List of permissions requested. */
    private String[] permissions = null;

    /** Whether the permission request has already been started by this activity instance. */
    private boolean requestStarted = false;

    // Reads the permission list from the launching intent; an empty or missing list is a
    // programming error, so the activity fails instead of showing an empty request.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, otherwise the window
        // rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions);

        permissions = getIntent().getStringArrayExtra(PERMISSIONS_EXTRA);

        // A zero-length array is rejected as well as null, because onResume reads permissions[0].
        if (permissions == null || permissions.length == 0) {
            throw new NullPointerException("No permissions passed in the intent");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request is started only once; later resumes come back from the dialog or settings.
        if (requestStarted) {
            return;
        }
        requestStarted = true;

        // WRITE_SETTINGS permission flow is a special case.
        // We have to start a user settings dialog that allows the user to manually grant permission.

        if (ObjectUtils.equals(permissions[0], Manifest.permission.WRITE_SETTINGS)) {
            // The flag is shared by the click and dismiss listeners, so it is kept in an effectively
            // final array, which is also used as the lock.
            final boolean[] continueClicked = new boolean[] { false };

            // show the dialog first so the user can hit "Continue"
            DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
                // Runs on the UI thread; the lock and flag are set before dismiss() so that the
                // dismiss listener, which fires as a result, sees the Continue press and does not
                // report a failure.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    synchronized (continueClicked) {
                        continueClicked[0] = true;

                        PermissionsHelper.WriteSettingsCallback callback = new PermissionsHelper.
                                WriteSettingsCallback() {
                            @Override
                            public void writeSettingsStatus(PermissionsHelper.Status status) {
                                // Any status other than Granted, including a timeout, ends the
                                // flow as not granted.
                                if (status != PermissionsHelper.Status.Granted) {
                                    // WRITE_SETTINGS permission request was not granted
                                    MasService.permissionsHandler.permissionsRequestComplete(
                                            getApplicationContext(), false);
                                } else {
                                    // User awarded WRITE_SETTINGS permission
                                    MasService.permissionsHandler.writeSettingsPermissionsGranted(
                                            getApplicationContext());
                                }
                                // The activity finishes only once the settings result arrives, not
                                // when the dialog closes.
                                finish();
                            }
                        };
                        // The helper waits up to writeSettingsTimeout seconds, here 60, for the
                        // user to grant the permission.
                        PermissionsHelper.requestWriteSettingsPermission(getApplicationContext(), callback,
                                writeSettingsTimeout);
                        dialog.dismiss();
                    }
                }
            };
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Also runs after a Continue press, since that path calls dismiss(); the flag
                    // keeps the failure from being reported twice.
                    synchronized (continueClicked) {
                        if (!continueClicked[0]) {
                            // The dialog was dismissed without pressing "Continue".
                            // Notify handler and end activity.
                            MasService.permissionsHandler.permissionsRequestComplete(
                                    getApplicationContext(), false);
                            finish();
                        }
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.write_settings_permissions_title);
            builder.setMessage(R.string.write_settings_permissions_message);
            builder.setPositiveButton(R.string.write_settings_permissions_button_continue, continueListener);
            // Back presses and outside touches also dismiss the dialog, and they are reported as a
            // refusal.
            builder.setOnDismissListener(dismissListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Dangerous permissions
            PermissionsHelper.Status status = PermissionsHelper.request(this, permissions, PERMISSIONS_REQUEST_CODE);

            // If the status is neither Granted nor a denial, the system dialog is pending and the
            // result comes through onRequestPermissionsResult, so the activity stays open.
            if (status == PermissionsHelper.Status.Granted) {
                MasService.permissionsHandler.permissionsRequestComplete(this, true);
                finish();
            } else if (status == PermissionsHelper.Status.Denied ||
                    status == PermissionsHelper.Status.DeniedNeverAskAgain)
            {
                MasService.permissionsHandler.permissionsRequestComplete(this, false);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored and the activity stays open.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            PermissionsHelper.Status ret = PermissionsHelper.convertResult(this, permissions,
                    grantResults);

            // Only a Granted result counts as success; any partial denial is reported as false.
            MasService.permissionsHandler.permissionsRequestComplete(this, ret ==
                    PermissionsHelper.Status.Granted);

            finish();
        }
    }
}
