package com.telvelix.phone.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.ui.messages.ConversationsAdapter;
import com.telvelix.phone.ui.messages.ConversationsListFragment;
import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.ui.messages.MessagingTestSupport;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Date;

/** P10: the job queue's MarkSmsAsReadJob and DeleteSmsJob, added by the message screens, reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    private Application app;
    private ContentResolver cr;
    private ApiServer.Sms fromBob;
    private ApiServer.Sms fromCarl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        MessagingTestSupport.configuredAccount(app);
        // two unread conversations, on the server and (as the cloud sync stores them) on the phone
        fromBob = stored(ApiServer.addIncomingSms(MessagingTestSupport.NUMBER, "15551230002", "hi from bob"));
        fromCarl = stored(ApiServer.addIncomingSms(MessagingTestSupport.NUMBER, "15551230003", "hi from carl"));
    }

    @After
    public void tearDown() {
        MessageFragment.instance = null;
    }

    private ApiServer.Sms stored(ApiServer.Sms server) {
        SmsMessage sms = new SmsMessage();
        sms.id = server.id;
        sms.from = server.from;
        sms.body = server.body;
        sms.groupId = server.groupId;
        sms.date = new Date(server.date);
        sms.recipients = Arrays.asList(MessagingTestSupport.NUMBER);
        MessageDBHelper.insertIncomingMessage(app, sms, true);
        return server;
    }

    @Test
    public void openingAConversationMarksItsMessagesReadOnTheServer() throws Exception {
        Intent open = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact(fromBob.from, fromBob.from, null, fromBob.groupId));
        Robolectric.buildActivity(MessageActivity.class, open).setup();

        assertTrue("no read flag reached the server", MessagingTestSupport.waitFor(() -> fromBob.read, 15000));
        assertEquals(fromBob.id, ApiServer.requests("/phone/sms/read").get(0).query.get("messageIds"));
        assertFalse(fromCarl.read);
        assertEquals(0, MessagingTestSupport.count(cr, "global_id=? AND read=0", fromBob.id));
        assertEquals(1, MessagingTestSupport.count(cr, "global_id=? AND read=0", fromCarl.id));
    }

    @Test
    public void deletingAConversationFromTheListDeletesItOnTheServer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationsListFragment inbox = new ConversationsListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        assertTrue(MessagingTestSupport.waitFor(() -> inbox.mAdapter != null && inbox.mAdapter.getCount() == 2, 5000));
        ListView list = inbox.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (fromBob.groupId.equals(((ConversationsAdapter.ConversationListItemViews) list.getChildAt(i).getTag()).getGroupID())) row = i;
        }
        assertTrue(row >= 0);
        View rowView = list.getChildAt(row);
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rowView, row, list.getItemIdAtPosition(row));
        inbox.onContextItemSelected(new RoboMenuItem(ConversationsListFragment.MENU_DELETE) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue("the delete did not reach the server", MessagingTestSupport.waitFor(() -> fromBob.deleted, 15000));
        assertFalse(fromCarl.deleted);
        assertEquals(0, MessagingTestSupport.count(cr, "global_id=?", fromBob.id));
        assertEquals(1, MessagingTestSupport.count(cr, "global_id=?", fromCarl.id));
    }
}
