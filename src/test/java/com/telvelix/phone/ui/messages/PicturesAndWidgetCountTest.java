package com.telvelix.phone.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.loader.app.LoaderManager;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** A pushed MMS shows its picture, a picture refused for want of MMS offers MMS, the widget counts unread messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesAndWidgetCountTest {
    private static final String BOB = "15551230002";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // a conversation's load still running must not deliver into the next test's application
        if (MessageFragment.instance != null && MessageFragment.instance.getActivity() != null) {
            LoaderManager.getInstance(MessageFragment.instance.getActivity()).destroyLoader(0);
        }
        MessageFragment.instance = null;
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A push from the messaging server, handed to the app's FirebaseMessagingService as the host would. */
    private static void push(String type, String id, String body, String groupId, String media) {
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", type);
        data.put("id", id);
        data.put("body", body);
        data.put("caller_id", "+" + BOB);
        data.put("group_id", groupId);
        if (media != null) data.put("media", media);
        data.put("time_stamp", String.valueOf(System.currentTimeMillis()));
        Robolectric.buildService(FcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build());
    }

    /** Opens a conversation as the inbox does; opening it reads it. */
    private MessageFragment openConversation(String groupId) throws Exception {
        Intent open = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact(BOB, BOB, null, groupId));
        MessageActivity conversation = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        MessageFragment fragment = (MessageFragment) conversation.getSupportFragmentManager().findFragmentByTag(MessageActivity.FRAGMENT_TAG);
        assertTrue(MessagingTestSupport.waitFor(() -> fragment.mAdapter.getCount() == 1, 10000));
        return fragment;
    }

    private String attachmentLocal(String globalId) {
        Cursor c = app.getContentResolver().query(SipMessage.MESSAGE_URI, null, "global_id=?", new String[]{globalId}, null);
        String local = c.moveToFirst() ? new SipMessage(c).getAttachmentLocalURL() : null;
        c.close();
        return local;
    }

    @Test
    public void aPushedMmsShowsItsPictureInTheGallery() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        // Bob, whose plan the test gives MMS, sends Ann a picture from his phone
        ApiServer.createAccount(BOB, "bob@example.com", "secret2", "Bob", "Stone", "plus");
        ApiServer.addEntitlement(BOB, "MMS");
        byte[] picture = png(64, 48);
        MediaType text = MediaType.parse("text/plain");
        assertTrue(TelveLixApiService.instance.getService().sendSms(ApiServer.issueTokens(BOB)[0],
                RequestBody.create(text, MessagingTestSupport.NUMBER), RequestBody.create(text, "look"),
                MultipartBody.Part.createFormData("media_file", "look.png", RequestBody.create(MediaType.parse("image/png"), picture)))
                .execute().isSuccessful());
        ApiServer.Sms mms = ApiServer.account(MessagingTestSupport.NUMBER).messages.get(0);
        push("MMS", mms.id, mms.body, mms.groupId, mms.mediaFileUrl);
        assertTrue(MessagingTestSupport.waitFor(() -> MessagingTestSupport.count(app.getContentResolver(), "global_id=?", mms.id) == 1, 10000));

        // the open conversation fetches the picture and keeps it on the phone
        openConversation(mms.groupId);
        assertTrue("the picture was not fetched", MessagingTestSupport.waitFor(() -> {
            String local = attachmentLocal(mms.id);
            return local != null && !local.isEmpty() && new File(local).length() == picture.length;
        }, 10000));

        // opened again, the conversation shows it, and a tap opens it in the gallery
        MessageFragment fragment = openConversation(mms.groupId);
        ListView list = fragment.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        MessageAdapter.MessageListItemViews row = (MessageAdapter.MessageListItemViews) list.getChildAt(0).getTag();
        row.inboundAttachedImage.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), view.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) gallery.findViewById(R.id.image)).getDrawable();
        assertNotNull("no picture shown", shown);
        assertEquals(64, shown.getBitmap().getWidth());
    }

    @Test
    public void aPictureRefusedForWantOfMmsOpensTheMmsOffer() throws Exception {
        MessagingTestSupport.configuredAccount(app); // no MMS on this account
        File picture = new File(app.getFilesDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(64, 48));
        }
        // a picture shared to the app, to Bob
        Intent share = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact("5551230002", "5551230002", null, ""))
                .putExtra("ATTACHMENT", picture.getAbsolutePath());
        MessageActivity compose = Robolectric.buildActivity(MessageActivity.class, share).setup().get();
        ((EditText) compose.findViewById(R.id.embedded_text_editor)).setText("look");
        compose.findViewById(R.id.send_button).performClick();
        // the app offers MMS first; the user sends anyway, and the server refuses the picture
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.send_btn).performClick();

        List<String> dialogs = new ArrayList<>();
        assertTrue(MessagingTestSupport.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && DialogActivity.class.getName().equals(i.getComponent().getClassName())) {
                    dialogs.add(i.getStringExtra(DialogActivity.DialogType.class.getName()));
                }
            }
            return !dialogs.isEmpty();
        }, 10000));
        assertEquals("[MISSING_MMS_ENTITLEMENT]", dialogs.toString());
    }

    @Test
    public void aStickerFromTheKeyboardIsAttachedWhole() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        byte[] sticker = png(64, 48);
        // the keyboard's provider hands the sticker over in two parts, as a pipe does
        Uri uri = Uri.parse("content://com.example.keyboard/sticker/7");
        int half = sticker.length / 2;
        shadowOf(app.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(sticker, 0, half), new ByteArrayInputStream(sticker, half, sticker.length - half)));
        Intent compose = new Intent(app, MessageActivity.class)
                .putExtras(MessageFragment.createBundleForFromContact("5551230002", "5551230002", null, ""));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, compose).setup().get();
        MessageFragment fragment = (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageActivity.FRAGMENT_TAG);
        EditText editor = activity.findViewById(R.id.embedded_text_editor);
        EditorInfo info = new EditorInfo();
        assertTrue(InputConnectionCompat.commitContent(editor.onCreateInputConnection(info), info,
                new InputContentInfoCompat(uri, new ClipDescription("sticker", new String[]{"image/png"}), null), 0, null));
        assertEquals(sticker.length, new File(fragment.attachmentData).length());
    }

    @Test
    public void readingAConversationClearsTheWidgetsCount() throws Exception {
        MessagingTestSupport.configuredAccount(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MessagingAppWidgetProvider.class, R.layout.messaging_appwidget);
        push("SMS", "971", "Lunch at noon?", "G-971", null);
        assertTrue(MessagingTestSupport.waitFor(() -> "1".contentEquals(
                ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.counter)).getText()), 10000));

        openConversation("G-971");
        assertTrue("the widget kept the count", MessagingTestSupport.waitFor(() ->
                widgets.getViewFor(widgetId).findViewById(R.id.counter_layout).getVisibility() == View.GONE, 5000));
        assertEquals("0", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.counter)).getText().toString());
    }
}
