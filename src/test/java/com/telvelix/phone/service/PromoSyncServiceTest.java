/*
 * Follows the promo sync from queueing to stored offers. An account already owning VOICEMAIL opens
 * PremiumCallActivity, which finishes and schedules PromoSyncService's job. The test then runs
 * onHandleWork and polls DataStore until the other three offer groups are stored. Replies arrive
 * later on the main looper, so the PROMO_DATA_AVAILABLE broadcast must be absent right after
 * onHandleWork and present once the offers are in. The owned voicemail group must have neither a
 * stored offer nor a request on ApiServer.
 */
package com.telvelix.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.phone.ui.messages.MessagingTestSupport;
import com.telvelix.phone.ui.outgoingcall.PremiumCallActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The promo sync, queued when a screen finds no stored offer, stores the server's offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoSyncServiceTest {

    @Test
    public void premiumCallWithoutAnOfferQueuesThePromoSyncWhichStoresTheOffers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app, "VOICEMAIL"); // voicemail already owned
        // JobIntentService keeps each service's enqueuer (with an earlier test's JobScheduler) in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();

        PremiumCallActivity paywall = Robolectric.buildActivity(PremiumCallActivity.class).create().get();
        // With no stored offer the paywall finishes straight away, having queued the sync.
        assertTrue(paywall.isFinishing());
        // The queued job is looked up by PromoSyncService.UNIQUE_JOB_ID and must name
        // PromoSyncService as its service.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(PromoSyncService.UNIQUE_JOB_ID);
        assertNotNull("no promo sync queued", job);
        assertEquals(PromoSyncService.class.getName(), job.getService().getClassName());

        // the system runs the queued work
        PromoSyncService sync = Robolectric.buildService(PromoSyncService.class).create().get();
        sync.onHandleWork(new Intent(app, PromoSyncService.class));
        // the group replies come back later, on the main looper: the data is not announced before them
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "telvelix.PROMO_DATA_AVAILABLE".equals(i.getAction())));

        // Polls for up to 20000 ms until all three groups have an offer stored.
        assertTrue("offers not stored", MessagingTestSupport.waitFor(() ->
                DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE) != null
                        && DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING) != null
                        && DataStore.get(DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN) != null, 20000));
        PromoOffer voice = DataStore.get(DataStore.Key.PROMO_OFFER_PREMIUM_VOICE);
        assertEquals("premium_voice", voice.getProductSku());
        // The offer's image must have been written to a non-empty file at the stored path.
        assertTrue("image not saved: " + voice.getImagePath(), new File(voice.getImagePath()).length() > 0);
        assertEquals("intl_global", ((PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN)).getProductSku());
        // the group whose entitlement the account owns is not asked for
        assertNull(DataStore.get(DataStore.Key.PROMO_OFFER_VOICEMAIL));
        assertTrue(ApiServer.requests("/phone/offer/voicemail/1").isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "telvelix.PROMO_DATA_AVAILABLE".equals(i.getAction())));
        // After the sync the stored state is WAITING, compared by ordinal because DataStore holds
        // it as an Integer.
        assertEquals(PromoSyncService.Status.WAITING.ordinal(), (int) (Integer) DataStore.get(DataStore.Key.PROMO_SYNC_STATE));
    }
}
