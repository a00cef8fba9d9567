/*
 * Feeds each kind of push message into one FcmListenerService instance and checks where it ends
 * up: message rows in the content provider, posted notifications, the widget counter, started
 * activities and services, broadcasts and stored settings. A test builds a message from key/value
 * pairs, hands it to onMessageReceived and runs pending main-thread work, then reads the results
 * through Robolectric shadows. Writes that happen on other threads are polled for with a timeout
 * before they are read. The service is created once per test instance and destroyed afterwards,
 * with its static instance cleared.
 */
package com.telvelix.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.modules.base.AcceptNotificationReceiver;
import com.telvelix.phone.modules.base.NotificationTapReceiver;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.ui.messages.MessagingTestSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Each push type reaches its handler in FcmListenerService: SMS (stored, notified, counted on
 * the widget), MMS, a call before setup, voicemail, setting, enhanced and marketing notifications, SMS status.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTypesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a fresh instance for each test, so every test gets its own created service.
     */
    private final ServiceController<FcmListenerService> controller = Robolectric.buildService(FcmListenerService.class).create();

    @After
    public void tearDown() {
        controller.destroy();
        // The static instance would otherwise survive into the next test, which builds a new
        // service.
        FcmListenerService.instance = null;
    }

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException at
     * keyValues[i + 1]. For example push("msg_type", "SMS", "id", "901") adds two data entries.
     */
    private void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("push@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        controller.get().onMessageReceived(message.build());
        // Idling the main looper runs whatever the handler posted there, so main-thread results
        // are visible when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification posted(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id it was posted under and fails with that id if none
        // is there.
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("no notification " + id, n);
        return n;
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // missing value shows up as a failed assertion.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private SipMessage stored(String globalId) throws InterruptedException {
        // The row is written off the test thread, so this polls for up to 5000 ms for exactly one
        // row with that global id; a timeout is not checked here and shows up as the "not stored"
        // assertion below.
        MessagingTestSupport.waitFor(() -> MessagingTestSupport.count(app.getContentResolver(), "global_id=?", globalId) == 1, 5000);
        try (Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{globalId}, null)) {
            assertTrue("not stored: " + globalId, c.moveToFirst());
            return new SipMessage(c);
        }
    }

    @Test
    public void pushedSmsIsStoredNotifiedAndCountedOnTheWidget() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget has to exist before the push, so the counter update has a view to draw into.
        int widgetId = widgets.createWidget(MessagingAppWidgetProvider.class, R.layout.messaging_appwidget);

        push("msg_type", "SMS", "id", "901", "body", "Lunch at noon?", "caller_id", "+15551230002", "group_id", "G-901",
                "time_stamp", String.valueOf(System.currentTimeMillis()));

        // The SMS push's "id" becomes the stored row's global id.
        SipMessage sms = stored("901");
        assertEquals("Lunch at noon?", sms.getBody());
        assertEquals("G-901", sms.getGroupId());
        assertEquals(SipMessage.MESSAGE_TYPE_INBOX, sms.getType());
        assertTrue(!sms.isRead() && !sms.isOutgoing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification for the pushed SMS", shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> text(n, Notification.EXTRA_TEXT).contains("Lunch at noon?")));
        // the count is taken on the store thread after the row is written
        MessagingTestSupport.waitFor(() -> Integer.valueOf(1).equals(DataStore.get(DataStore.Key.WIDGET_COUNTER)), 5000);
        // The widget views are updated on the main thread, so pending work is run before the
        // counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1), DataStore.get(DataStore.Key.WIDGET_COUNTER));
        // The counter text must read "1" and its layout must be visible after a single unread SMS.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("1", ((TextView) widget.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.counter_layout).getVisibility());
    }

    @Test
    public void pushedGroupMmsKeepsTheOtherPartiesAndAnHttpsAttachment() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        // The media URL is sent over http and the stored attachment URL is expected with https
        // instead; the recipients arrive as a JSON array string.
        push("msg_type", "MMS", "id", "950", "body", "look", "caller_id", "+15551230002", "group_id", "G-950",
                "media", "http://127.0.0.1:47180/media/950.jpg", "recipients", "[\"+15551230001\",\"+15551230003\"]",
                "time_stamp", String.valueOf(System.currentTimeMillis()));

        SipMessage mms = stored("950");
        // Only the scheme changes; host, port and path are kept.
        assertEquals("https://127.0.0.1:47180/media/950.jpg", mms.getAttachmentURL());
        // the other parties, own number left out, sender last
        assertEquals("5551230003,5551230002", mms.getTo().replaceAll("[^0-9,]", ""));
        // The regex keeps only digits and commas, so formatting around the numbers does not
        // matter, while the order and the absence of a leading 1 do.
        assertEquals("G-950", mms.getGroupId());
    }

    /**
     * No account is configured here, which makes this the call-before-setup path.
     */
    @Test
    public void phoneCallBeforeSetupOpensTheSplashAndShowsTheOngoingCall() {
        push("msg_type", "PHONE_CALL", "caller_id", "15550009999");

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", splash.getAction());
        assertTrue(splash.getBooleanExtra("INCOMING_CALL", false));
        // The call shows up as the service's own foreground notification rather than one posted
        // under a fixed id.
        Notification call = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(call);
        assertEquals(app.getString(R.string.ongoing_call), text(call, Notification.EXTRA_TITLE));
        // The caller id 15550009999 is shown without its leading 1 and in (555) 000-9999 form.
        assertEquals("(555) 000-9999", text(call, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.call_channel_id), call.getChannelId());
    }

    @Test
    public void voicemailPushIsHandedToTheVoicemailModuleWhichStartsTheDownloadAndIsNotified() {
        // The permission constant is used with its name as it stands.
        shadowOf(app).grantPermissions(AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE);
        push("msg_type", "VVM_MSG", "caller_id", "+15557654321", "start_time", "1", "stop_time", "2");

        Intent handed = null;
        // Every broadcast is scanned and the last one with the voicemail action is kept.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED".equals(sent.getAction())) handed = sent;
        }
        assertNotNull(handed);
        assertEquals("+15557654321", handed.getStringExtra("caller_id"));
        // vvm's receiver takes it and starts the download
        Intent download = null;
        // This drains the started-service queue, keeping the last intent aimed at the download
        // service.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (VoicemailDownloadService.class.getName().equals(started.getComponent().getClassName())) download = started;
        }
        assertNotNull("no voicemail download started", download);
        assertEquals("FOR_BACKGROUND", download.getStringExtra(VoicemailDownloadService.IntentExtras.FOR_WHAT));
        assertTrue(download.getBooleanExtra(VoicemailDownloadService.IntentExtras.WITH_NOTIFICATIONS, false));
        Notification vm = posted(StatusBarNotificationManager.VOICEMAIL_NOTIF_ID);
        assertEquals(app.getString(R.string.new_voicemail), text(vm, Notification.EXTRA_TITLE));
        assertEquals("(555) 765-4321", text(vm, Notification.EXTRA_TEXT));
    }

    @Test
    public void settingPushStoresThePremiumVoiceThresholdAndIgnoresANonNumber() {
        // The threshold value "45" is stored as an Integer.
        push("msg_type", "SETTING", "name", "premium_voice_threshold", "value", "45");
        assertEquals(Integer.valueOf(45), DataStore.get(DataStore.Key.PREMIUM_VOICE_THRESHOLD));

        // A value that is not a number must leave the earlier 45 in place rather than clearing or
        // overwriting it.
        push("msg_type", "SETTING", "name", "premium_voice_threshold", "value", "soon");
        assertEquals(Integer.valueOf(45), DataStore.get(DataStore.Key.PREMIUM_VOICE_THRESHOLD));
    }

    @Test
    public void enhancedAndMarketingNotificationsArePostedWithTheirButtons() {
        // This push carries both an accept and a cancel label, so the notification must have two
        // actions, with the accept action first.
        push("msg_type", "NOTIFICATION", "title", "New plan", "description", "A long text about the plan",
                "shortDescription", "Cheaper minutes", "acceptButtonLabel", "Show me",
                "acceptButtonUrl", "Home_Menu_Plan_Screen", "cancelButtonLabel", "Later");
        Notification enhanced = posted(StatusBarNotificationManager.ENHANCED_NOTIF_ID);
        assertEquals("New plan", text(enhanced, Notification.EXTRA_TITLE));
        assertEquals("Cheaper minutes", text(enhanced, Notification.EXTRA_TEXT));
        assertEquals(2, enhanced.actions.length);
        assertEquals("Show me", enhanced.actions[0].title.toString());

        // This push has no cancel label, so the notification must have one action; its ciid and
        // target page travel in the tap intent.
        push("msg_type", "MARKETING_NOTIFICATION", "ciid", "C-77", "title", "Half price", "description", "MMS for less",
                "acceptButtonLabel", "Buy", "acceptButtonUrl", "Home_Menu_Services_Screen");
        Notification marketing = posted(StatusBarNotificationManager.MARKETING_NOTIF_ID);
        assertEquals("Half price", text(marketing, Notification.EXTRA_TITLE));
        assertEquals("MMS for less", text(marketing, Notification.EXTRA_TEXT));
        assertEquals(1, marketing.actions.length);
        // The shadow exposes the intent wrapped in the PendingIntent, so the target receiver and
        // its extras can be read.
        Intent tap = shadowOf(marketing.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, NotificationTapReceiver.class), tap.getComponent());
        assertEquals("C-77", tap.getStringExtra("ciid"));
        assertEquals("Home_Menu_Services_Screen", tap.getStringExtra("pageToOpen"));
    }

    @Test
    public void tapOrAcceptOnANotificationWithoutAPageOpensTheHomeScreen() {
        // No acceptButtonUrl is given, so neither the tap nor the accept button has a page to
        // open.
        push("msg_type", "NOTIFICATION", "title", "Welcome", "description", "Thanks for joining", "acceptButtonLabel", "OK");
        Notification welcome = posted(StatusBarNotificationManager.ENHANCED_NOTIF_ID);
        // Both receivers are called directly with the intents saved in the notification's
        // PendingIntents.
        new NotificationTapReceiver().onReceive(app, shadowOf(welcome.contentIntent).getSavedIntent());
        new AcceptNotificationReceiver().onReceive(app, shadowOf(welcome.actions[0].actionIntent).getSavedIntent());
        // One activity start is expected per receiver, two in all, each going to the home screen.
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT", home.getAction());
            // The start comes from a receiver context, not an activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK on it.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void smsStatusMarksTheSentMessageDeliveredOrFailed() {
        // Two outgoing queued rows are inserted first, so each status push has a row to update.
        for (String id : new String[]{"S-1", "S-2"}) {
            app.getContentResolver().insert(SipMessage.MESSAGE_URI, new SipMessage(id, SipMessage.SELF, "15551230002",
                    "15551230002", "hello", "text/plain", 1000, SipMessage.MESSAGE_TYPE_QUEUED, "15551230002", "", "", "G-S").getContentValues());
        }
        push("msg_type", "SMS_STATUS", "id", "S-1", "status", "DELIVERED");
        push("msg_type", "SMS_STATUS", "id", "S-2", "status", "UNDELIVERABLE");

        // DELIVERED must turn the row into SENT and UNDELIVERABLE into FAILED; typeOf reads right
        // after push, so the update has to be done by the time push returns.
        assertEquals(SipMessage.MESSAGE_TYPE_SENT, typeOf("S-1"));
        assertEquals(SipMessage.MESSAGE_TYPE_FAILED, typeOf("S-2"));
    }

    /**
     * Reads the current type of the row with that global id and fails if there is no such row.
     */
    private int typeOf(String globalId) {
        try (Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{globalId}, null)) {
            assertTrue(c.moveToFirst());
            return new SipMessage(c).getType();
        }
    }
}
