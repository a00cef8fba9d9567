/*
 * Runs the SDK's host-facing screens under Robolectric with a plain Application. The first two
 * tests register a recording handler through MasService.setup, launch
 * MasServicePermissionsActivity with the permissions extra, and check which outcome reaches the
 * handler and how many times. The last test builds a minimal CallDiagnosticsBase subclass and
 * checks the state its screen opens in.
 */
package com.galvilio.mas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvilio.mas.callDiag.CallDiagnosticsBase;
import com.galvilio.mas.sdk.config.MasConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's permission screen, and the call diagnostics screen a host subclasses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostScreensTest {

    /** A host's permissions handler, recording the outcome. */
    private static class RecordingHandler extends MasServicePermissionsHandler {
        /**
         * Every report appends one entry, so the size also catches a result reported twice.
         */
        final List<Boolean> outcomes = new ArrayList<>();

        @Override
        public void permissionsRequestComplete(Context context, boolean permissionsGranted) {
            outcomes.add(permissionsGranted);
        }
    }

    @Test
    public void permissionsScreenAsksForWriteSettingsAndReportsARefusal() throws Exception {
        final Application host = RuntimeEnvironment.getApplication();
        final RecordingHandler handler = new RecordingHandler();
        // The activity's outcome is read back from this handler, so setup must run before the
        // activity is built.
        MasService.setup(host, new MasConfig(), handler);

        // As MasServicePermissionsHandler.requestWriteSettingsPermission starts it.
        final Intent intent = new Intent(host, MasServicePermissionsActivity.class);
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA,
                new String[] {Manifest.permission.WRITE_SETTINGS});
        // setup() drives create, start and resume, so the dialog is already showing when it is
        // fetched.
        final ActivityController<MasServicePermissionsActivity> controller =
                Robolectric.buildActivity(MasServicePermissionsActivity.class, intent).setup();

        // The shadow returns the most recently shown AlertDialog, which is the permission
        // explanation here.
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.write_settings_permissions_title),
                shadowOf(dialog).getTitle().toString());
        assertEquals(host.getString(R.string.write_settings_permissions_button_continue),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Leaving the dialog without "Continue" is a refusal.
        dialog.dismiss();
        // Idling the main looper runs callbacks posted by the dismissal before the outcome is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, handler.outcomes.size());
        assertEquals(Boolean.FALSE, handler.outcomes.get(0));
        // A refusal also ends the screen.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void permissionsScreenReportsTheSystemDialogsAnswerOnce() throws Exception {
        final Application host = RuntimeEnvironment.getApplication();
        final RecordingHandler handler = new RecordingHandler();
        MasService.setup(host, new MasConfig(), handler);

        final String permission = Manifest.permission.READ_PHONE_STATE;
        final Intent intent = new Intent(host, MasServicePermissionsActivity.class);
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, new String[] {permission});
        final ActivityController<MasServicePermissionsActivity> controller =
                Robolectric.buildActivity(MasServicePermissionsActivity.class, intent).setup();
        // Nothing is reported at launch, because the system permission request is still open.
        assertTrue(handler.outcomes.isEmpty());

        // The system dialog covers the screen; the user allows, and the screen resumes.
        controller.pause();
        // The grant is recorded in the shadow first, so checks made on resume also see the
        // permission as granted.
        shadowOf(host).grantPermissions(permission);
        controller.get().onRequestPermissionsResult(MasServicePermissionsActivity.PERMISSIONS_REQUEST_CODE,
                new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();

        // Exactly one TRUE: the result callback and the later resume together must not report
        // twice.
        assertEquals(Collections.singletonList(Boolean.TRUE), handler.outcomes);
    }

    /** A host's call diagnostics screen. */
    public static class HostCallDiagnostics extends CallDiagnosticsBase {
        public HostCallDiagnostics() {
            super((short) 0, "mas", "s");
        }
    }

    @Test
    public void callDiagnosticsScreenOpensDisconnected() {
        // The activity is run through resume before its views are read.
        final HostCallDiagnostics activity = Robolectric.buildActivity(HostCallDiagnostics.class).setup().get();

        final TextView state = activity.findViewById(com.galvilio.mas.callDiag.R.id.calldiag_diagnostics_connectionText);
        assertEquals(activity.getString(com.galvilio.mas.callDiag.R.string.calldiag_disconnected), state.getText().toString());

        final WebView page = activity.findViewById(com.galvilio.mas.callDiag.R.id.calldiag_diagnostics_webview);
        // The shadow records the last URL handed to the WebView, here the bundled diagnostics
        // asset.
        assertEquals("file:///android_asset/smoothie_call_diagnostics.html", shadowOf(page).getLastLoadedUrl());
    }
}
