package com.telvelix.phone.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the conversations list and screens rest on: threads, one thread's messages, accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBProviderTest {

    /**
     * Resolver of the test application. Calls for SipMessage.AUTHORITY reach the provider
     * registered in setUp.
     */
    private ContentResolver cr;

    @Before
    public void setUp() {
        // Registers DBProvider under the messages authority, so resolver calls in the tests reach
        // it.
        Robolectric.setupContentProvider(DBProvider.class, SipMessage.AUTHORITY);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The global id is derived from the date, so dates must differ within a test. The contact is
     * also passed as the constructor's later contact argument. Insert must return a row URI.
     */
    private void insert(String from, String to, String contact, String body, long date, int type, boolean read, String groupId) {
        SipMessage m = new SipMessage("g" + date, from, to, contact, body, "text/plain", date, type, contact, "", "", groupId);
        m.setRead(read);
        assertNotNull(cr.insert(SipMessage.MESSAGE_URI, m.getContentValues()));
    }

    @Test
    public void threadsListOneRowPerConversationWithItsNewestMessageAndUnreadCount() {
        // Ann's thread, G1, gets two messages; the newest, at 300, is unread. Carl's two messages
        // have a null and an empty group id and still count as one thread.
        insert("SELF", "15551230002", "15551230002", "hi bob", 100, 2, true, "G1");
        insert("15551230002", "SELF", "<sip:15551230002@x>", "hi ann", 300, 1, false, "G1");
        insert("15551230003", "SELF", "<sip:15551230003@x>", "from carl", 200, 1, false, null);
        insert("15551230003", "SELF", "<sip:15551230003@x>", "again carl", 250, 1, true, "");

        // Threads come newest first: G1's latest is 300 and carl's is 250. Each row shows its
        // newest body, not its newest unread one.
        Cursor c = cr.query(SipMessage.THREAD_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("hi ann", c.getString(c.getColumnIndex("body")));
        assertEquals(2, c.getInt(c.getColumnIndex("msg_count")));
        assertEquals(1, c.getInt(c.getColumnIndex("unread_count")));
        assertTrue(c.getColumnIndex("_id") >= 0);
        c.moveToNext();
        assertEquals("again carl", c.getString(c.getColumnIndex("body")));
        assertEquals(2, c.getInt(c.getColumnIndex("msg_count")));
        c.close();
    }

    @Test
    public void oneThreadIsSelectedByGroupIdOrNumberAndCanBeDeleted() {
        insert("SELF", "15551230002", "15551230002", "one", 100, 2, true, "G1");
        insert("15551230002", "SELF", "<sip:15551230002@x>", "two", 200, 1, false, "G1");
        insert("SELF", "15551230003", "15551230003", "other", 150, 2, true, null);

        // A group id in the path selects that thread. With no sort order given, the oldest message
        // ("one", date 100) comes first here.
        Cursor byGroup = cr.query(SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath("G1").build(), null, null, null, null);
        assertEquals(2, byGroup.getCount());
        byGroup.moveToFirst();
        assertEquals("one", new SipMessage(byGroup).getBody());
        byGroup.close();

        // the form MessageFragment uses for a thread without a group id
        Cursor byNumber = cr.query(SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath("15551230003").build(),
                null, "((receiver LIKE ?) OR (receiver='SELF'))", new String[]{"15551230003"}, "date ASC");
        assertEquals(1, byNumber.getCount());
        byNumber.close();

        // Deleting by group id removes both G1 messages and returns 2, leaving only "other".
        assertEquals(2, cr.delete(SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath("G1").build(), null, null));
        Cursor left = cr.query(SipMessage.MESSAGE_URI, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void accountsAreFoundById() {
        ContentValues cv = new ContentValues();
        cv.put("display_name", "Ann");
        cv.put("username", "15551230001");
        Uri row = cr.insert(SipProfile.ACCOUNT_URI, cv);
        assertNotNull(row);

        ContentValues upd = new ContentValues();
        upd.put("display_name", "Ann Lee");
        // Updating through the row URI from insert touches exactly that one account.
        assertEquals(1, cr.update(row, upd, null, null));
        Cursor c = cr.query(row, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Ann Lee", c.getString(c.getColumnIndex("display_name")));
        c.close();
    }
}
