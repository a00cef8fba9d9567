/*
 * Drives the premium-voice and MMS paywall screens against the stub API server and checks that a
 * purchase attempt is sent once but grants nothing. setUp builds a configured account, then runs
 * the promo sync work directly and waits until both offers are in DataStore before any paywall
 * opens. Each test taps the continue area and waits for an alert dialog to show. It then checks
 * the request count on the server, the server account's entitlements and the local temporary flag.
 */
package com.telvelix.phone.ui.outgoingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.telvelix.phone.R;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.ui.messages.MMSPaywallActivity;
import com.telvelix.phone.ui.prefs.SettingsTestSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The premium voice and MMS paywalls: a purchase goes to the server and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumCallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsTestSupport.configuredAccount(app);
        // the system runs the promo sync the splash queued at the end of the start
        Robolectric.buildService(PromoSyncService.class).create().get().onHandleWork(new Intent(app, PromoSyncService.class));
        // The sync may store the offers off this thread, so both keys are polled through waitFor.
        // Its boolean result fails setUp if either key stays null.
        assertTrue("offers not stored", SettingsTestSupport.waitFor(() ->
                DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE) != null
                        && DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING) != null));
    }

    @Test
    public void buyingPremiumVoiceEndsUnpaid() throws Exception {
        // The screen is started with a phoneNumber extra, and the assertion after setup checks
        // that it stays open with it.
        Intent start = new Intent(app, PremiumCallActivity.class).putExtra("phoneNumber", "2025550143");
        PremiumCallActivity paywall = Robolectric.buildActivity(PremiumCallActivity.class, start).setup().get();
        assertFalse(paywall.isFinishing());

        // The purchase runs asynchronously, so the test waits for a showing alert dialog before it
        // inspects the outcome.
        paywall.findViewById(R.id.clickAreaContinue).performClick();
        assertTrue(SettingsTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one purchase request must reach the server, but neither the server account nor
        // TEMP_HAS_PREMIUM_VOICE may record the entitlement. assertNotEquals against TRUE also
        // accepts null, which is an unset flag.
        assertEquals(1, ApiServer.requests("/service/add/premium_voice").size());
        assertFalse(ApiServer.account(SettingsTestSupport.NUMBER).entitlements.contains("PREMIUM_VOICE"));
        assertNotEquals(Boolean.TRUE, DataStore.get(DataStore.Key.TEMP_HAS_PREMIUM_VOICE));
        // mTimer is static on the activity, and it must still be null after the unpaid purchase.
        assertTrue(PremiumCallActivity.mTimer == null);

        // Confirming the dialog must close the paywall. SettingsTestSupport.idle is called first
        // so that pending work runs before isFinishing is read.
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTestSupport.idle();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void buyingMmsEndsUnpaid() throws Exception {
        // The MMS paywall is started without extras and goes through the same tap-and-wait flow.
        // The checks switch to the mms request path, the MMS entitlement and TEMP_HAS_MMS.
        MMSPaywallActivity paywall = Robolectric.buildActivity(MMSPaywallActivity.class).setup().get();
        paywall.findViewById(R.id.clickAreaContinue).performClick();
        assertTrue(SettingsTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(1, ApiServer.requests("/service/add/mms").size());
        assertFalse(ApiServer.account(SettingsTestSupport.NUMBER).entitlements.contains("MMS"));
        assertNotEquals(Boolean.TRUE, DataStore.get(DataStore.Key.TEMP_HAS_MMS));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
