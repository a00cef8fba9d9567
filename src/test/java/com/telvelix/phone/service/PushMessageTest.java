package com.telvelix.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;
import com.telvelix.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** P9 / P14: a pushed SMS ends in the local database and in a notification, and the widget's count rises. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static RemoteMessage sms(String id, String from, String body, String groupId) {
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "SMS");
        data.put("id", id);
        data.put("body", body);
        data.put("caller_id", "+" + from);
        data.put("group_id", groupId);
        data.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        return new RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build();
    }

    private static int storedMessages(Context context, String globalId) {
        Cursor c = context.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{globalId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedSmsIsStoredNotifiedAndCountedOnTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.telvelix.phone.ui.messages.MessagingTestSupport.configuredAccount(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MessagingAppWidgetProvider.class, R.layout.messaging_appwidget);

        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(sms("901", "15551230002", "Lunch at noon?", "G-901"));
        waitFor(() -> storedMessages(app, "901") == 1);

        Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{"901"}, null);
        assertTrue(c.moveToFirst());
        SipMessage stored = new SipMessage(c);
        c.close();
        assertEquals("Lunch at noon?", stored.getBody());
        assertEquals("G-901", stored.getGroupId());
        assertEquals(SipMessage.MESSAGE_TYPE_INBOX, stored.getType());
        assertTrue(!stored.isRead() && !stored.isOutgoing());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean notified = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            notified |= text != null && text.toString().contains("Lunch at noon?");
        }
        assertTrue("no notification for the pushed SMS", notified);

        assertEquals(Integer.valueOf(1), DataStore.get(DataStore.Key.WIDGET_COUNTER));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("1", ((TextView) widget.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.counter_layout).getVisibility());

        // a second message from the same sender: same conversation, count rises
        service.onMessageReceived(sms("902", "15551230002", "Or at one.", "G-901"));
        waitFor(() -> storedMessages(app, "902") == 1);
        assertEquals("2", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.counter)).getText().toString());
        Cursor threads = app.getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
        assertEquals(1, threads.getCount());
        threads.close();
        assertNotNull(ApiServer.account(com.telvelix.phone.ui.messages.MessagingTestSupport.NUMBER));
    }

    @Test
    public void pushedGroupMmsKeepsTheOtherPartiesAndAnHttpsAttachment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.telvelix.phone.ui.messages.MessagingTestSupport.configuredAccount(app);
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "MMS");
        data.put("id", "950");
        data.put("body", "look");
        data.put("caller_id", "+15551230002");
        data.put("group_id", "G-950");
        data.put("media", "http://127.0.0.1:47180/media/950.jpg");
        data.put("recipients", "[\"+15551230001\",\"+15551230003\"]");
        data.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build());
        waitFor(() -> storedMessages(app, "950") == 1);

        Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{"950"}, null);
        assertTrue(c.moveToFirst());
        SipMessage stored = new SipMessage(c);
        c.close();
        assertEquals("https://127.0.0.1:47180/media/950.jpg", stored.getAttachmentURL());
        String receiver = stored.getTo().replaceAll("[^0-9,]", "");
        // the other parties, own number left out, sender last
        assertEquals("5551230003,5551230002", receiver);
        assertEquals("G-950", stored.getGroupId());
    }
}
