package com.telvelix.phone.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.ui.PickupSipUri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/** Copy and forward of a message (the conversation's context actions) and the gallery viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageActionsTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        MessagingTestSupport.configuredAccount(app);
    }

    @After
    public void tearDown() {
        MessageFragment.instance = null;
    }

    /** An incoming message from Bob in conversation G5, with an attachment saved on the phone if given. */
    private void incoming(String globalId, String body, String attachmentLocal) {
        SipMessage m = new SipMessage(globalId, "15551230002", "SELF", "<sip:15551230002@x>", body, "text/plain",
                SipMessage.MESSAGE_TYPE_INBOX, System.currentTimeMillis(), 0, true, "<sip:15551230002@x>",
                attachmentLocal == null ? "" : "http://127.0.0.1:47180/media/" + globalId, attachmentLocal == null ? "" : attachmentLocal, "G5");
        cr.insert(SipMessage.MESSAGE_URI, m.getContentValues());
    }

    private MessageFragment openConversation() throws Exception {
        Intent open = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact("15551230002", "<sip:15551230002@x>", null, "G5"));
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        MessageFragment fragment = (MessageFragment) conversation.getSupportFragmentManager().findFragmentByTag(MessageActivity.FRAGMENT_TAG);
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 1, 5000));
        return fragment;
    }

    private static void longPressAction(MessageFragment fragment, int action) {
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        fragment.onContextItemSelected(new RoboMenuItem(action) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void copyPutsTheBodyOnTheClipboardAndForwardOpensANewMessageWithIt() throws Exception {
        incoming("g-21", "Meet at the north gate", null);
        MessageFragment fragment = openConversation();

        longPressAction(fragment, MessageFragment.MENU_COPY);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet at the north gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressAction(fragment, MessageFragment.MENU_FORWARD);
        assertTrue(fragment.getActivity().isFinishing());
        Intent forward = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), forward.getComponent().getClassName());
        MessageActivity compose = Robolectric.buildActivity(MessageActivity.class, forward).setup().get();
        // the new message asks for a recipient (the picker answers with the number), then holds the text
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(PickupSipUri.class.getName(), pick.getComponent().getClassName());
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_PHONE_NUMBER, "5551230003"));
        MessagingTestSupport.idle(100);
        assertEquals("Meet at the north gate", ((EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());
    }

    @Test
    public void deletingAMessageKeepsAnotherOfTheSameMillisecond() throws Exception {
        long date = System.currentTimeMillis();
        for (String[] m : new String[][]{{"g-23", "15551230002", "G5"}, {"g-24", "15551230004", "G6"}}) {
            cr.insert(SipMessage.MESSAGE_URI, new SipMessage(m[0], m[1], "SELF", "<sip:" + m[1] + "@x>", "Hello", "text/plain",
                    SipMessage.MESSAGE_TYPE_INBOX, date, 0, true, "<sip:" + m[1] + "@x>", "", "", m[2]).getContentValues());
        }
        MessageFragment fragment = openConversation();

        longPressAction(fragment, MessageFragment.MENU_DELETE);
        assertEquals(0, MessagingTestSupport.count(cr, "global_id=?", "g-23"));
        assertEquals("another conversation's message went too", 1, MessagingTestSupport.count(cr, "global_id=?", "g-24"));
    }

    @Test
    public void tappingAnAttachedImageOpensItInTheGallery() throws Exception {
        File image = new File(app.getFilesDir(), "telvelix/photo-g22.png");
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        incoming("g-22", "", image.getAbsolutePath());
        MessageFragment fragment = openConversation();
        ListView list = fragment.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        MessageAdapter.MessageListItemViews row = (MessageAdapter.MessageListItemViews) list.getChildAt(0).getTag();
        assertEquals(View.VISIBLE, row.inboundAttachedImage.getVisibility());
        row.inboundAttachedImage.performClick();

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), view.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        assertEquals(image.getAbsolutePath(), gallery.imageUri);
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) gallery.findViewById(R.id.image)).getDrawable();
        assertNotNull("no image shown", shown);
        assertEquals(64, shown.getBitmap().getWidth());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.video).getVisibility());
    }
}
