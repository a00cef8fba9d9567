package com.telvelix.phone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.telvelix.phone.ui.messages.MMSPaywallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The dialog centre: every dialog type the app starts opens a dialog (or, PROGRESS_BAR_CLOSE, closes one). */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    /** The types the app's code starts DialogActivity with. */
    static final String[] STARTED_TYPES = {
            "WEAK_SIGNAL", "NO_CONNECTION", "NO_ACTIVE_PHONE", "OUT_OF_MINUTES", "INTERNET_CONNECTION_REQUIRED",
            "SHOW_DIALOG_WITH_3_BUTTONS", "SHOW_DIALOG_WITH_WEB_VIEW", "SHOW_DIALOG_WITH_2_BUTTONS", "SHOW_PV_DIALOG",
            "READY_TO_MAKE_CALL", "GENERAL_ERROR", "CALL_ERROR", "OUT_OF_SMS", "SIGN_UP_COMPLETE", "ERROR_LOCATING_ACCOUNT",
            "INSTALL_SIM_CARD", "SHOW_DIALOG_WITH_WEB_VIEW_AND_911", "LOGIN_ERROR", "PROGRESS_BAR",
            "SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG", "CALL_ERROR_BLOCKED_NUMBER", "CALL_ERROR_NOT_CONNECTED",
            "CALL_ERROR_TEMPORARILY_UNAVAILABLE", "MISSING_MMS_ENTITLEMENT", "UNSUPPORTED_ATTACHMENT_TYPE",
            "INTERNATIONAL_SMS_NOT_SUPPORTED", "GROUP_SMS_NOT_SUPPORTED", "APP_REVIEW", "INCORRECT_APP_TYPE", "EMOJI_HELP",
            "CONNECTION_TERMINATED", "DUAL_SIM_SWITCH_PREFERRED_CALL_SIM", "FAILED_HFA_AFTER_SIM_CHANGE", "NUMBER_CHANGED",
            "SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG", "SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL",
            "OPTIONAL_UPDATE_DIALOG", "FORCED_UPDATE_DIALOG", "NOT_A_TYPE"
    };

    /**
     * One intent carries every extra any type may read, so a single builder serves all types.
     */
    private static Intent dialogIntent(String type) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, DialogActivity.class)
                .putExtra(DialogActivity.DialogType.class.getName(), type)
                .putExtra("TITLE", "Title").putExtra("MESSAGE", "Message").putExtra("BUTTON", "OK")
                .putExtra("LINK", "https://www.sampleco.example/")
                .putExtra("BUTTON_1", "911").putExtra("BUTTON_2", "Restart").putExtra("BUTTON_3", "Activate")
                .putExtra("PHONE_NUMBER", "5550100").putExtra("NUMBER", "5550100").putExtra("Message", "Switch SIM")
                .putExtra("PLAY_STORE_VERSION", "9.9").putExtra("NEW_FEATURES", "New things");
    }

    @Test
    public void everyStartedTypeOpensItsDialog() {
        // This includes NOT_A_TYPE, so an unknown type must also show a dialog. PROGRESS_BAR comes
        // before the close step below, so its dialog exists by then.
        for (String type : STARTED_TYPES) {
            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.buildActivity(DialogActivity.class, dialogIntent(type)).setup();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertNotNull(type, shown);
            // Checked by identity, so a type that shows nothing fails even though an earlier
            // dialog is still the latest.
            assertNotSame(type, before, shown);
            assertTrue(type, shown.isShowing());
        }
        // The progress dialog opened by PROGRESS_BAR is closed by a later PROGRESS_BAR_CLOSE, which then finishes.
        DialogActivity closer = Robolectric.buildActivity(DialogActivity.class, dialogIntent("PROGRESS_BAR_CLOSE")).setup().get();
        // The progress dialog is static, so this instance closes the one opened by an earlier
        // instance. This must run after the loop.
        assertTrue(!DialogActivity.progressBarDialog.isShowing());
        assertTrue(closer.isFinishing());
    }

    @Test
    public void missingMmsEntitlementOffersThePaywall() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, dialogIntent("MISSING_MMS_ENTITLEMENT")).setup().get();
        // The dialog's try button must open the paywall and finish the dialog activity.
        ShadowDialog.getLatestDialog().findViewById(com.telvelix.phone.R.id.try_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MMSPaywallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
