package com.telvelix.phone.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.ui.PickupSipUri;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * The inbox, a conversation (marked read, also on the server by the job queue's MarkSmsAsReadJob),
 * sending, the empty-message rule and deleting a message (DeleteSmsJob).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationsTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    @After
    public void tearDown() {
        MessageFragment.instance = null;
    }

    /** An incoming message stored the way the cloud sync stores it. */
    private long clock = System.currentTimeMillis() - 600000;

    private void incoming(String id, String from, String body, String groupId) {
        SmsMessage sms = new SmsMessage();
        sms.id = id;
        sms.from = from;
        sms.body = body;
        sms.groupId = groupId;
        sms.date = new Date(clock += 60000);
        sms.recipients = Arrays.asList(MessagingTestSupport.NUMBER);
        MessageDBHelper.insertIncomingMessage(app, sms, true);
    }

    private static String requestPaths() {
        StringBuilder sb = new StringBuilder();
        for (ApiServer.Request r : ApiServer.requests()) sb.append(r.path).append(' ');
        return sb.toString();
    }

    private MessageFragment fragmentOf(FragmentActivity activity) {
        return (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageActivity.FRAGMENT_TAG);
    }

    @Test
    public void inboxListsConversationsFromTheLocalDatabaseAfterASyncFromTheServer() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        DataStore.put(DataStore.Key.MESSAGES_CLOUD_SYNCED, false);
        ApiServer.addIncomingSms(MessagingTestSupport.NUMBER, "15551230002", "hello from bob");
        ApiServer.addIncomingSms(MessagingTestSupport.NUMBER, "15551230003", "hi from carl");
        // an earlier conversation is already on the phone
        incoming("g-0", "15551230009", "old news", "G0");

        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        assertTrue("the sync stored nothing; requests: " + requestPaths(), MessagingTestSupport.waitFor(() -> {
            Cursor c = cr.query(SipMessage.THREAD_URI, null, null, null, null);
            int n = c.getCount();
            c.close();
            return n == 3;
        }, 15000));
        ConversationsListFragment inbox = (ConversationsListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.sip_home_pager + ":0");
        assertNotNull(inbox);
        assertTrue(MessagingTestSupport.waitFor(() -> inbox.mAdapter != null && inbox.mAdapter.getCount() == 3, 5000));
        ListView list = inbox.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationsAdapter.ConversationListItemViews row = (ConversationsAdapter.ConversationListItemViews) list.getChildAt(i).getTag();
            shown.append(row.subjectView.getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("hello from bob|")
                && shown.toString().contains("hi from carl|") && shown.toString().contains("old news|"));
    }

    @Test
    public void openingAConversationListsItsMessages() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        incoming("g-1", "15551230002", "first", "G7");
        incoming("g-2", "15551230002", "second", "G7");
        incoming("g-3", "15551230003", "other thread", "G8");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationsListFragment inbox = new ConversationsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        assertTrue(MessagingTestSupport.waitFor(() -> inbox.mAdapter.getCount() == 2, 5000));
        ListView list = inbox.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationsAdapter.ConversationListItemViews views = (ConversationsAdapter.ConversationListItemViews) list.getChildAt(i).getTag();
            if ("G7".equals(views.getGroupID())) row = i;
        }
        assertTrue(row >= 0);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("G7", open.getStringExtra("group_id"));
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        MessageFragment fragment = fragmentOf(conversation);
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 2, 5000));
        Cursor c = (Cursor) fragment.mAdapter.getItem(1);
        assertEquals("second", new SipMessage(c).getBody());
        // opening marks the conversation read, here and on the server
        assertEquals(0, MessagingTestSupport.count(cr, "group_id=? AND read=0", "G7"));
        assertTrue("no read flag reached the server", MessagingTestSupport.waitFor(() -> !ApiServer.requests("/phone/sms/read").isEmpty(), 15000));
        assertEquals(new HashSet<>(Arrays.asList("g-1", "g-2")),
                new HashSet<>(Arrays.asList(ApiServer.requests("/phone/sms/read").get(0).query.get("messageIds").split(","))));
    }

    @Test
    public void smsToTwoPickedRecipientsReachesTheServerAndShowsAsSent() throws Exception {
        MessagingTestSupport.configuredAccount(app, "MMS");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup();
        MessageActivity compose = controller.get();

        // no recipient yet: the picker opens
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(PickupSipUri.class.getName(), pick.getComponent().getClassName());
        PickupSipUri picker = Robolectric.buildActivity(PickupSipUri.class, pick).setup().get();
        EditText to = picker.findViewById(R.id.selectedUserField);
        to.setText("5551230002");
        picker.findViewById(R.id.addButton).performClick();
        to.setText("5551230003");
        picker.findViewById(R.id.to_messages_layout).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        MessagingTestSupport.idle(100);

        MessageFragment fragment = fragmentOf(compose);
        EditText body = compose.findViewById(R.id.embedded_text_editor);
        body.setText("Dinner at 8?");
        compose.findViewById(R.id.send_button).performClick();

        assertTrue("the server got no SMS", MessagingTestSupport.waitFor(() -> !ApiServer.sentSms(MessagingTestSupport.NUMBER).isEmpty(), 15000));
        assertTrue(MessagingTestSupport.waitFor(() -> ApiServer.sentSms(MessagingTestSupport.NUMBER).size() == 2, 5000));
        StringBuilder recipients = new StringBuilder();
        for (ApiServer.Sms sent : ApiServer.sentSms(MessagingTestSupport.NUMBER)) {
            assertEquals("Dinner at 8?", sent.body);
            recipients.append(sent.to.replaceAll("[^0-9]", "")).append(' ');
        }
        assertTrue(recipients.toString(), recipients.toString().contains("5551230002") && recipients.toString().contains("5551230003"));
        assertTrue("not shown as sent", MessagingTestSupport.waitFor(
                () -> MessagingTestSupport.count(cr, "body=? AND type=2", "Dinner at 8?") == 1, 10000));
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 1, 5000));
    }

    @Test
    public void anEmptyMessageCannotBeSent() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        Intent open = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact("5551230002", "5551230002", null, ""));
        MessageActivity compose = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        View send = compose.findViewById(R.id.send_button);
        EditText body = compose.findViewById(R.id.embedded_text_editor);
        assertFalse(send.isEnabled());
        body.setText("x");
        assertTrue(send.isEnabled());
        body.setText("");
        assertFalse(send.isEnabled());
        // a tap on the disabled button does nothing
        send.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        MessagingTestSupport.idle(500);
        assertTrue(ApiServer.requests("/phone/sendsms").isEmpty());
        assertEquals(0, MessagingTestSupport.count(cr, null));
    }

    @Test
    public void deletingAMessageRemovesIt() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        incoming("g-11", "15551230002", "keep me", "G9");
        incoming("g-12", "15551230002", "delete me", "G9");
        Cursor row = cr.query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{"g-12"}, null);
        row.moveToFirst();
        SipMessage target = new SipMessage(row);
        row.close();

        Intent open = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact(target.getFrom(), target.getFullFrom(), null, "G9"));
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        MessageFragment fragment = fragmentOf(conversation);
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 2, 5000));
        int position = -1;
        for (int i = 0; i < fragment.mAdapter.getCount(); i++) {
            if ("g-12".equals(new SipMessage((Cursor) fragment.mAdapter.getItem(i)).getGlobalID())) position = i;
        }
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        RoboMenuItem delete = new RoboMenuItem(MessageFragment.MENU_DELETE) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        fragment.onContextItemSelected(delete);

        assertEquals(0, MessagingTestSupport.count(cr, "global_id=?", "g-12"));
        assertEquals(1, MessagingTestSupport.count(cr, "global_id=?", "g-11"));
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 1, 5000));
        assertTrue("the delete did not reach the server", MessagingTestSupport.waitFor(() -> !ApiServer.requests("/phone/sms").isEmpty(), 15000));
        assertEquals("DELETE", ApiServer.requests("/phone/sms").get(0).method);
        assertEquals("g-12", ApiServer.requests("/phone/sms").get(0).query.get("messageIds"));
    }
}
