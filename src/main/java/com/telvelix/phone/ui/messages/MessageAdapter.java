/*
 * Turns each row of a message cursor into a chat bubble: received messages go on the inbound side
 * with the sender's photo, and sent messages go on the outbound side with a delivery status.
 * newView inflates the row once and caches its child views in a MessageListItemViews holder stored
 * as the view's tag. bindView reads that holder, builds a SipMessage from the current row, and
 * fills in highlighted text, status, day headers and attachment previews. Attachments known only
 * by URL are fetched by downloadAttachment, whose callback writes the local path or an expiry
 * marker back through the content resolver so a later bind shows the result. A tapped failed
 * outbound message is resent through RetryClickListener, retryMessage and resendSMS, and
 * parentContext, set on every bind, is the context all of these later callbacks use.
 */
package com.telvelix.phone.ui.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.exceptions.AttachmentNotFoundException;
import com.telvelix.acl2.exceptions.NoActivePhoneOnAccountException;
import com.telvelix.acl2.exceptions.OutOfCreditException;
import com.telvelix.acl2.model.SendSmsResponse;
import com.telvelix.acl2.requests.SendSmsRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ContactsAsyncHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DateUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.FileUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.RoundedImageView;
import com.telvelix.phone.utils.UiAssistant;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cursor-backed list adapter whose rows all use the message_list_item layout; each row holds both
 * an inbound and an outbound half, and bindView shows only the half that matches the message
 * direction.
 */
public class MessageAdapter extends ResourceCursorAdapter {

    /**
     * Search text highlighted in message bodies; null or empty turns highlighting off. It is
     * matched case-insensitively and read only while a row is being bound.
     */
    public String myQueriedText = null;
    /**
     * True while a context menu is active; the body touch listeners consume the next ACTION_UP and
     * reset it to false, so that lift does not also act as a tap on the message.
     */
    public boolean myContextMode;
    public static final String TAG = MessageAdapter.class.getName();
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Context of the most recent bindView call, used later by click listeners, network callbacks
     * and openBackup; those paths assume at least one row has already been bound.
     */
    public Context parentContext;
    /**
     * FileProvider authority chosen per app type in the constructor; it has to match a provider
     * declared in the manifest, or FileProvider.getUriForFile throws when a vCard is opened.
     */
    public final String FILE_PROVIDER_AUTHORITY;

    /**
     * Holder for one row's child views, filled once in newView and stored as the row's tag; the
     * fields come in inbound and outbound pairs that mirror the two halves of the layout.
     */
    public static final class MessageListItemViews {
        public View inboundView;
        public View outboundView;
        public TextView inboundContentView;
        public TextView outboundContentView;
        public TextView inboundErrorView;
        public TextView outboundErrorView;
        public TextView inboundDateView;
        public TextView outboundDateView;
        public TextView inboundDateText;
        public TextView outboundDateText;
        public TextView outboundMessageStatus;
        public ImageButton outboundRetryMsg;
        public LinearLayout outboundLayout;
        public LinearLayout inboundLayout;
        public LinearLayout mainLayout;
        public ImageView inboundDeliveredIndicator;
        public ImageView outboundDeliveredIndicator;
        public ImageView inboundAttachedImage;
        public ImageView outboundAttachedImage;
        public ImageView inboundPlayButton;
        public ImageView outboundPlayButton;
        public ProgressBar inboundProgressBar; // used in indicating attachment loading
        public ProgressBar outboundProgressBar;
        public ProgressBar inboundProgressGif;
        public ProgressBar outboundProgressGif;
        public ImageView inboundAttachmentError;
        public ImageView outboundAttachmentError;
        public RoundedImageView quickContactView;
        public FrameLayout inboundChatBubbleFrameLayout;
        public FrameLayout outboundChatBubbleFrameLayout;
        public ProgressBar inboundProgressBar2;// used in showing message status when it is in queue
        public ProgressBar outboundProgressBar2;
        public ProgressBar outboundRetryProgress;
        public View outboundStatusArea;
        public TextView contactNameOrPhone;
    }

    /**
     * Flag 0 makes the base adapter neither register a content observer nor requery by itself, so
     * database changes reach the list only through a new or changed cursor from the owner or a
     * notifyDataSetChanged call.
     */
    public MessageAdapter(Context context, Cursor cursor) {
        super(context, R.layout.message_list_item, cursor, 0);
        TextAppearanceSpan sSnippetHighlightSpan = new TextAppearanceSpan(context,
                android.R.style.TextAppearance_Small);
        // The OTT app type gets its own authority; every other app type uses the second one.
        if(FpopApp.appType.equals(FpopApp.AppType.OTT)){
            FILE_PROVIDER_AUTHORITY = "com.telvelix.ott.fileprovider";
        }
        else {
            FILE_PROVIDER_AUTHORITY = "com.freeodmpop.phone.fileprovider";
        }
    }

    /**
     * Fills one recycled row from the cursor's current position. Drafts hide both halves;
     * otherwise the direction picks one half, and the branches below set its time, status, body
     * and attachment before the day header is decided by comparing with the previous row. Because
     * views are recycled, anything one branch shows must be hidden or reset by the others, or the
     * next message bound to this row keeps it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindView(View view, final Context context, Cursor cursor) {
        Log.d("test_tag", " MessageAdapter - bindView ");
        parentContext = context;
        // The holder attached by newView; every view reference below goes through it.
        MessageListItemViews views = (MessageListItemViews) view.getTag();
        int colorPrimary = context.getResources().getColor(R.color.brand_color);
        // All message fields used below come from this one snapshot of the current row.
        SipMessage msg = new SipMessage(cursor);
        final String number = msg.getRemoteNumber();
        final long date = msg.getDate();
        final String subject = msg.getBodyContent();
        final String recentMessage = subject ;
        String errorContent = msg.getErrorContent();
        int type = msg.getType();
        views.outboundPlayButton.setVisibility(View.GONE);
        views.inboundPlayButton.setVisibility(View.GONE);
        final Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(date));
        currentDate.add(Calendar.DATE, -1);

        String time = DateUtil.parseFullTime(date);

        // Outgoing drafts stay in the cursor but are drawn as an empty row by hiding both halves;
        // the day-header logic at the end of the method still runs for them.
        if (msg.isOutgoing() && msg.getType() == SipMessage.MESSAGE_TYPE_DRAFT) {
            views.inboundLayout.setVisibility(View.GONE);
            views.outboundLayout.setVisibility(View.GONE);

        } else {
            // Drops the last four characters, so a relative time such as '5 min ago' becomes '5
            // min'. This runs before the emptiness check below, so time must be at least four
            // characters long at this point.
            String dateTime = time.substring(0, time.length() - 4);

            // Inbound half: sender photo, an optional sender label for group threads, time, queued
            // or failed state, error text, body and attachment.
            if (!msg.isOutgoing()) {
                views.inboundLayout.setVisibility(View.VISIBLE);
                views.outboundLayout.setVisibility(View.GONE);

                views.inboundView.setVisibility(View.GONE);

                // Resolves the sender from the message's From address for the current country,
                // then loads the contact photo asynchronously into the round image, with
                // contact_default used when there is none.
                CallerInfo ci = CallerInfo.getCallerInfoFromSipUri(parentContext, msg.getFrom(), CallsUtils.getCountry());
                ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(parentContext, views.quickContactView, ci, R.drawable.contact_default);

                //If message contains more than two parties then show the sender's name or number on top
                Log.i("------------  msg.getFullFrom() = " + msg.getFullFrom());
                // A comma in the full From value marks a message with more than two parties, so
                // the sender's contact name is shown above the bubble with a trailing colon, or
                // the formatted number when no name is known.
                if (msg.getFullFrom().contains(",")) {
                    views.contactNameOrPhone.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(ci.name)) {
                        views.contactNameOrPhone.setText(String.format("%s:", ci.name));
                    } else {
                        views.contactNameOrPhone.setText(String.format("%s:", PhoneNumberFormatter.formatForUI(ci.phoneNumber, CallsUtils.getCountry())));
                    }
                }

                // Empty and absolute times are shown unchanged; only values ending in ago use the
                // trimmed dateTime form.
                if (TextUtils.isEmpty(time)) {
                    views.inboundDateView.setText(time);
                } else if (!time.endsWith("ago")) {
                    views.inboundDateView.setText(time);
                } else {
                    views.inboundDateView.setText(dateTime);
                }

                // Tapping the queue spinner deletes this message's row, matched by its timestamp
                // and row id. The queuer is only told when online; offline, the user is shown a
                // retry dialog.
                if (type == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
                    views.inboundProgressBar2.setVisibility(View.VISIBLE);
                    views.inboundProgressBar2.setOnClickListener(v -> {
                        parentContext.getContentResolver()
                                .delete(SipMessage.MESSAGE_URI,
                                        "date=? AND id=?",
                                        new String[]{String.valueOf(msg.getDate()), String.valueOf(msg.getId())});
                        if (NetworkUtils.isNetworkAvailable()) {
                            MessageQueuer.removeMessage();
                        } else {
                            MyUtils.showNonCancellableOKDialog(parentContext, R.string.network_not_available, R.string.try_again);
                        }
                    });

                } else if (type == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
                    // Failed inbound messages show the not-delivered icon and get an accessibility
                    // description taken from the undelivered dialog title.
                    views.inboundDeliveredIndicator.setVisibility(View.VISIBLE);
                    views.inboundProgressBar2.setVisibility(View.GONE);
                    views.inboundDeliveredIndicator.setImageResource(R.drawable.ic_sms_mms_not_delivered);
                    views.inboundDeliveredIndicator.setContentDescription(context.getString(R.string.undelivered_msg_dialog_title));
                    // Tapping a failed inbound indicator deletes this message's row, matched by
                    // its timestamp and row id. It only warns when offline.
                    views.inboundDeliveredIndicator.setOnClickListener(v -> {
                        parentContext.getContentResolver().delete(SipMessage.MESSAGE_URI, "date=? AND id=?", new String[]{"" + msg.getDate(), "" + msg.getId()});
                        if (!NetworkUtils.isNetworkAvailable()) {
                            MyUtils.showNonCancellableOKDialog(parentContext, R.string.network_not_available, R.string.try_again);
                        }
                    });

                } else {
                    // Neither queued nor failed: both indicators are hidden and the description
                    // cleared, so a recycled row does not keep a previous message's state.
                    views.inboundDeliveredIndicator.setVisibility(View.GONE);
                    views.inboundProgressBar2.setVisibility(View.GONE);
                    views.inboundDeliveredIndicator.setContentDescription("");

                }

                // Error text is shown under the body only when the message carries any.
                if (TextUtils.isEmpty(errorContent)) {
                    views.inboundErrorView.setVisibility(View.GONE);
                } else {
                    views.inboundErrorView.setVisibility(View.VISIBLE);
                    views.inboundErrorView.setText(errorContent);
                }

                // Whitespace-only bodies count as empty and hide the text view.
                if (subject != null && !TextUtils.isEmpty(subject.trim())) {
                    views.inboundContentView.setVisibility(View.VISIBLE);
                    if (myQueriedText != null && !myQueriedText.equals("")) {
                        String queryValue = myQueriedText.toLowerCase();
                        String sourceValue = subject.toLowerCase();
                        SpannableString strBuffer = new SpannableString(subject);
                        int position = -1;

                        // Finds every case-insensitive match, restarting one character after the
                        // previous start, so overlapping matches are all marked: in 'aaaa' the
                        // query 'aa' is found at 0, 1 and 2. Each match gets colour, bold and
                        // white-background spans over the original-case text.
                        position = sourceValue.indexOf(queryValue, position + 1);
                        while (position > -1) {
                            strBuffer.setSpan(new ForegroundColorSpan(colorPrimary),
                                    position, position + queryValue.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuffer.setSpan(new StyleSpan(Typeface.BOLD),
                                    position, position + queryValue.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            strBuffer.setSpan(new BackgroundColorSpan(Color.WHITE),
                                    position, position + queryValue.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            position = sourceValue.indexOf(queryValue, position + 1);

                        }
                        views.inboundContentView.setText(strBuffer);
                    } else {
                        views.inboundContentView.setText(subject);
                    }
                    // The tap is forwarded through performClick first. In context mode the next
                    // finger lift only leaves that mode and is consumed; any other event goes to
                    // the view's own onTouchEvent so links in the body still respond.
                    views.inboundContentView.setOnTouchListener((view1, event) -> {
                        // Perform the default behavior so the link gets clicked.
                        view1.performClick();
                        if (myContextMode) {
                            // In context menu mode and pressed up... now exit.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                myContextMode = false;
                                return true;
                            }
                        }
                        return  view1.onTouchEvent(event); // don't steal focus, let the inner links get clicked.
                    });
                } else {
                    views.inboundContentView.setVisibility(View.GONE);
                }

                // No local path and no URL: hide the image and contact card and restore the normal
                // inbound bubble.
                if (TextUtils.isEmpty(msg.getAttachmentLocalURL()) && TextUtils.isEmpty(msg.getAttachmentURL())) {
                    //the message has no attachment at all
                    views.inboundAttachedImage.setVisibility(View.GONE);
                    views.inboundView.setVisibility(View.GONE);
                    views.inboundChatBubbleFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.incoming_msg_bbl));
                }

                // Runs separately from the check above. A local file counts only if it exists and
                // is not empty, so the empty placeholder that getFilename creates is not treated
                // as downloaded. The equalsIgnoreCase call expects a non-null local path.
                if (!msg.getAttachmentLocalURL().equalsIgnoreCase("") && new File(msg.getAttachmentLocalURL()).exists() && (new File(msg.getAttachmentLocalURL()).length() != 0)) {
                    //we have attachment locally saved
                    views.inboundAttachedImage.setVisibility(View.VISIBLE);
                    views.inboundProgressBar.setVisibility(View.GONE);

                    // Attachment-only messages drop the bubble background so the picture stands
                    // alone; with text, the bubble is kept.
                    if (TextUtils.isEmpty(subject)) {
                        //if there is no text
                        views.inboundChatBubbleFrameLayout.setBackground(null);

                    } else {
                        views.inboundChatBubbleFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.incoming_msg_bbl));

                    }

                    final String totalPath = msg.getAttachmentLocalURL();
                    // Images are previewed directly: GIFs go through setupClickListener for
                    // tap-to-play, and other images become rotated rounded thumbnails that open
                    // GalleryActivity on tap.
                    if (MyUtils.isFileAnImage(totalPath)) {
                        try {
                            if (totalPath.endsWith("gif")) {
                                setupClickListener(context, totalPath, views.inboundAttachedImage, views.inboundPlayButton);
                            } else {
                                // Thumbnail width comes from the stored screen width; a stored 0
                                // means none was saved, so the live display width is used instead.
                                int width_screen = DataStore.get(DataStore.Key.SCREEN_WIDTH,0);
                                if(width_screen==0)
                                width_screen= context.getResources().getDisplayMetrics().widthPixels;
                                Bitmap myBitmap = MyUtils.getThumbnail_RoundedCorners(totalPath,isScreenSizeLarge(context),width_screen);
                                // EXIF orientation defaults to 0 when the tag is missing, and
                                // rotate leaves such images unrotated. A read failure lands in the
                                // catch blocks below before setImageBitmap, so the view keeps
                                // whatever image it already held.
                                ExifInterface exif = new ExifInterface(totalPath);
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                views.inboundAttachedImage.setImageBitmap(rotate(myBitmap, orientation));
                                views.inboundAttachedImage.setOnClickListener(v -> {
                                    Intent intent = new Intent(context, GalleryActivity.class);
                                    intent.putExtra("URI", totalPath);
                                    context.startActivity(intent);
                                });
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other types are told apart by case-sensitive file extension only. vcf
                        // shows the parsed contact card instead of an icon, audio and video get
                        // their own icons, and anything else, including an upper-case extension,
                        // gets the generic file icon.
                        if(totalPath.endsWith("vcf")){
                            views.inboundAttachedImage.setVisibility(View.GONE);
                            bindVcardData(totalPath,views.inboundView,true);
                        }else if (totalPath.endsWith("mp3") || totalPath.endsWith("wav")
                                || totalPath.endsWith("ogg") || totalPath.endsWith("m4a"))
                            views.inboundAttachedImage.setImageResource(R.drawable.attachment_audio);
                        else if (totalPath.endsWith("mp4") || totalPath.endsWith("3gp")
                                || totalPath.endsWith("3gpp"))
                            views.inboundAttachedImage.setImageResource(R.drawable.attachment_video);
                        else
                            views.inboundAttachedImage.setImageResource(R.drawable.attachment_file);

                        // Add click listener
                        views.inboundAttachedImage.setOnClickListener((View v) -> {
                            // Audio, video and other files all open through attachmentProtocol and
                            // differ only in the error text shown if starting it throws. vCards
                            // open in an external viewer through a FileProvider URI with read
                            // permission granted.
                            if (totalPath.endsWith("mp3")
                                    || totalPath.endsWith("wav")
                                    || totalPath.endsWith("ogg")
                                    || totalPath.endsWith("m4a")) {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_audio));
                                }
                            } else if (totalPath.endsWith("mp4") || totalPath.endsWith("3gp") ||
                                    totalPath.endsWith("3gpp")) {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_video));
                                }
                            }
                            else if(totalPath.endsWith("vcf")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                File shareFile = new File(totalPath);
                                Uri fileUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, shareFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(fileUri, "text/x-vcard");
                                context.startActivity(intent);
                            } else {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e1) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_file));
                                }
                            }
                        });
                    }

                } else if (msg.getAttachmentURL().equalsIgnoreCase("")) {
                    //we neither have attachment locally saved nor we have attachment url
                    views.inboundAttachedImage.setVisibility(View.GONE);
                    // The URL is empty as well, so there is nothing to show or fetch.
                    views.inboundProgressBar.setVisibility(View.GONE);

                } else if (msg.getAttachmentURL().equalsIgnoreCase("ATTACHMENT_EXPIRED")) {
                    //we have set the attachment url to be expired
                    views.inboundAttachedImage.setVisibility(View.VISIBLE);
                    // ATTACHMENT_EXPIRED is the marker downloadAttachment stores when the server
                    // reports the file gone; it shows a file icon whose tap explains the expiry
                    // instead of downloading again.
                    views.inboundAttachedImage.setImageResource(R.drawable.attachment_file);
                    views.inboundProgressBar.setVisibility(View.GONE);
                    views.inboundAttachedImage.setOnClickListener((View v) ->
                            MyUtils.showOKDialog(context, "",
                                    context.getString(R.string.attachment_expired)));

                } else {
                    //we have attachment url, but the file hasn't been saved yet, we will need to download the file and save it
                    views.inboundAttachedImage.setImageResource(R.drawable.attachment_file);
                    // Only a URL is known, so the spinner is shown and a download starts. This
                    // happens on each bind of the row until the callback records a local path,
                    // after which the next bind takes the local-file branch.
                    views.inboundProgressBar.setVisibility(View.VISIBLE);
                    views.inboundAttachedImage.setVisibility(View.VISIBLE);
                    downloadAttachment(context, msg);
                }

            } else {
                // Outbound half: mirrors the inbound one but shows a text status (sending, failed
                // with retry, or sent) instead of a sender photo.
                views.inboundLayout.setVisibility(View.GONE);
                views.outboundLayout.setVisibility(View.VISIBLE);

                views.outboundView.setVisibility(View.GONE);

                if (TextUtils.isEmpty(time)) {
                    views.outboundDateView.setText(time);
                } else if (!time.endsWith("ago")) {
                    views.outboundDateView.setText(time);
                } else {
                    views.outboundDateView.setText(dateTime);
                }

                // Queued messages show the sending label and the retry spinner, and taps on the
                // status area are ignored.
                if (type == TextBasedSmsColumns.MESSAGE_TYPE_QUEUED) {
                    views.outboundMessageStatus.setText(context.getString(R.string.sending));
                    views.outboundMessageStatus.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    views.outboundStatusArea.setClickable(false);
                    views.outboundRetryMsg.setVisibility(View.GONE);
                    views.outboundRetryProgress.setVisibility(View.VISIBLE);

                } else if (type == TextBasedSmsColumns.MESSAGE_TYPE_FAILED) {
                    // Failed messages show the retry icon and make the whole status area the tap
                    // target. The listener captures this bind's message, number and text, and
                    // replaces any listener set by an earlier bind.
                    views.outboundRetryMsg.setVisibility(View.VISIBLE);
                    views.outboundRetryMsg.setFocusable(false);
                    views.outboundStatusArea.setOnClickListener(new RetryClickListener(this,views,msg,context,number,recentMessage));
                    views.outboundMessageStatus.setText(context.getString(R.string.failed));
                    views.outboundMessageStatus.setTextColor(Color.RED);
                } else {
                    // Any other type counts as sent: spinners, retry icon and indicators are
                    // cleared and the green sent label is shown. The retry icon is INVISIBLE
                    // rather than GONE, so it still keeps its space in the layout.
                    views.outboundStatusArea.setClickable(false);
                    views.outboundRetryProgress.setVisibility(View.GONE);
                    views.outboundRetryMsg.setVisibility(View.INVISIBLE);
                    views.outboundDeliveredIndicator.setVisibility(View.GONE);
                    views.outboundProgressBar2.setVisibility(View.GONE);
                    views.outboundDeliveredIndicator.setContentDescription("");

                    views.outboundMessageStatus.setText(context.getString(R.string.sent));
                    views.outboundMessageStatus.setTextColor(Color.parseColor("#82B54F"));
                }

                if (TextUtils.isEmpty(errorContent)) {
                    views.outboundErrorView.setVisibility(View.GONE);
                } else {
                    views.outboundErrorView.setVisibility(View.VISIBLE);
                    views.outboundErrorView.setText(errorContent);
                }

                // Null, empty or a single space hides the body; other whitespace-only bodies are
                // still shown here.
                if (subject == null || subject.equalsIgnoreCase("") || subject.equalsIgnoreCase(" ")) {
                    views.outboundContentView.setVisibility(View.GONE);
                } else {
                    views.outboundContentView.setVisibility(View.VISIBLE);
                    if (myQueriedText != null && !myQueriedText.equals("")) {
                        String query = myQueriedText.toLowerCase();
                        String source = subject.toLowerCase();
                        SpannableString str = new SpannableString(subject);
                        int pos = -1;

                        pos = source.indexOf(query, pos + 1);
                        while (pos > -1) {
                            str.setSpan(new ForegroundColorSpan(colorPrimary), pos,
                                    pos + query.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + query.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(new BackgroundColorSpan(Color.WHITE), pos,
                                    pos + query.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pos = source.indexOf(query, pos + 1);
                        }
                        views.outboundContentView.setText(str);
                        // For app types where isMyType holds, outbound body text is forced to
                        // white, with or without highlighting.
                        if (FpopApp.appType.isMyType()) {
                            views.outboundContentView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                    } else {
                        views.outboundContentView.setText(subject);
                        if (FpopApp.appType.isMyType()) {
                            views.outboundContentView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                    }
                    // Same context-mode handling as the inbound listener. Returning false lets the
                    // view's own onTouchEvent run next, which gives the same link handling the
                    // inbound listener gets by calling it directly.
                    views.outboundContentView.setOnTouchListener((view1, event) -> {
                        // Perform the default behavior so the link gets clicked.
                        view1.performClick();
                        if (myContextMode) {
                            // In context menu mode and pressed up... now exit.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                myContextMode = false;
                                return true;
                            }
                        }
                        return false; // don't steal focus, let the inner links get clicked.
                    });
                }

                // Outbound attachment handling is one chain: no attachment at all, a usable local
                // file, or the URL states handled at the end.
                if (TextUtils.isEmpty(msg.getAttachmentLocalURL()) && TextUtils.isEmpty(msg.getAttachmentURL())) {
                    views.outboundAttachedImage.setVisibility(View.GONE);
                    views.outboundView.setVisibility(View.GONE);
                    views.outboundChatBubbleFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.outgoing_msg_bbl));

                } else if (!TextUtils.isEmpty(msg.getAttachmentLocalURL()) && new File(msg.getAttachmentLocalURL()).exists() && (new File(msg.getAttachmentLocalURL()).length() != 0)) {
                    //we have the attachment locally saved
                    if (TextUtils.isEmpty(subject)) {
                        views.outboundChatBubbleFrameLayout.setBackground(null);

                    } else {
                        views.outboundChatBubbleFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.outgoing_msg_bbl));

                    }

                    final String totalPath = msg.getAttachmentLocalURL();

                    // Unlike the inbound side, image visibility here is set inside each type
                    // branch rather than before the type check.
                    if (MyUtils.isFileAnImage(totalPath)) {
                        views.outboundAttachedImage.setVisibility(View.VISIBLE);
                        views.outboundProgressBar.setVisibility(View.GONE);
                        try {
                            if (totalPath.endsWith("gif")) {
                                setupClickListener(context, totalPath, views.outboundAttachedImage, views.outboundPlayButton);
                            } else {
                                int width_screen = DataStore.get(DataStore.Key.SCREEN_WIDTH,0);
                                if(width_screen==0)
                                width_screen= context.getResources().getDisplayMetrics().widthPixels;
                                Bitmap myBitmap = MyUtils.getThumbnail_RoundedCorners(totalPath,isScreenSizeLarge(context),width_screen);
                                ExifInterface exif = new ExifInterface(totalPath);
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                views.outboundAttachedImage.setImageBitmap(rotate(myBitmap, orientation));
                                views.outboundAttachedImage.setOnClickListener(v -> {
                                    Intent intent = new Intent(context, GalleryActivity.class);
                                    intent.putExtra("URI", totalPath);
                                    context.startActivity(intent);
                                });
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // As on the inbound side, the extension picks the preview; passing false
                        // to bindVcardData hides the card's picture area and sets no tap handler
                        // on the card.
                        if(totalPath.endsWith("vcf")){
                            views.outboundAttachedImage.setVisibility(View.GONE);
                            bindVcardData(totalPath,views.outboundView,false);
                        }else if (totalPath.endsWith("mp3") || totalPath.endsWith("wav")
                                || totalPath.endsWith("ogg") || totalPath.endsWith("m4a")) {
                            views.outboundAttachedImage.setVisibility(View.VISIBLE);
                            views.outboundAttachedImage.setImageResource(R.drawable.attachment_audio);

                        } else if (totalPath.endsWith("mp4") || totalPath.endsWith("3gp")
                                || totalPath.endsWith("3gpp")) {
                            views.outboundAttachedImage.setVisibility(View.VISIBLE);
                            views.outboundAttachedImage.setImageResource(R.drawable.attachment_video);

                        } else {
                            views.outboundAttachedImage.setVisibility(View.VISIBLE);
                            views.outboundAttachedImage.setImageResource(R.drawable.attachment_file);

                        }

                        views.outboundAttachedImage.setOnClickListener((View v) -> {

                            if (totalPath.endsWith("mp3")
                                    || totalPath.endsWith("wav")
                                    || totalPath.endsWith("ogg")
                                    || totalPath.endsWith("m4a")) {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_audio));
                                }
                            } else if (totalPath.endsWith("mp4") || totalPath.endsWith("3gp") || totalPath.endsWith("3gpp")) {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_video));
                                }
                            }
                            else if(totalPath.endsWith("vcf")){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(totalPath)), "text/x-vcard");
                                context.startActivity(intent);
                            }
                            else {
                                try {
                                    attachmentProtocol(totalPath, context);
                                } catch (Exception e1) {
                                    MyUtils.showOKDialog(context, "",
                                            context.getString(R.string.cannot_play_file));
                                }
                            }
                        });

                    }
                } else {
                    // No usable local file, so the decision rests on the URL alone; an empty URL
                    // hides the image.
                    if (TextUtils.isEmpty(msg.getAttachmentURL())) {
                        views.outboundAttachedImage.setVisibility(View.GONE);

                    } else if (Patterns.WEB_URL.matcher(msg.getAttachmentURL()).matches()) {
                        // Only URLs matching the platform's WEB_URL pattern are downloaded; the
                        // spinner stays until a later bind finds the saved file.
                        views.outboundAttachedImage.setImageResource(R.drawable.attachment_file);
                        views.outboundProgressBar.setVisibility(View.VISIBLE);
                        views.outboundAttachedImage.setVisibility(View.VISIBLE);
                        downloadAttachment(context, msg);

                    } else if (msg.getAttachmentURL().equals("ATTACHMENT_EXPIRED")) {
                        // Expiry marker stored by downloadAttachment; a tap explains that the
                        // attachment is gone.
                        views.outboundAttachedImage.setVisibility(View.VISIBLE);
                        views.outboundAttachedImage.setImageResource(R.drawable.attachment_file);
                        views.outboundProgressBar.setVisibility(View.GONE);
                        views.outboundAttachedImage.setOnClickListener((View v) -> MyUtils.showOKDialog(context, "",
                                context.getString(R.string.attachment_expired)));

                    } else {
                        // Reached when the URL is non-empty but neither a web URL nor the expiry
                        // marker; a tap shows the file-not-found message.
                        views.outboundAttachedImage.setVisibility(View.VISIBLE);
                        views.outboundAttachedImage.setImageResource(R.drawable.attachment_file);
                        views.outboundProgressBar.setVisibility(View.GONE);
                        views.outboundAttachedImage.setOnClickListener((View v) -> MyUtils.showOKDialog(context, "",
                                context.getString(R.string.file_not_found)));

                    }

                }

            }
        }

        Date lastDate;
        // The day header needs the previous row's date. The cursor steps back one row and then
        // forward again, so it ends on the row it started on before anything else reads it.
        if (cursor.getPosition() > 0) {
            cursor.moveToPosition(cursor.getPosition() - 1);
            SipMessage lastItem = new SipMessage(cursor);
            lastDate = new Date(lastItem.getDate());
            cursor.moveToPosition(cursor.getPosition() + 1);
        } else {
            // The first row compares against epoch 0, which setTimeTextVisibility treats as having
            // no previous message, so the first row always gets a header.
            lastDate = new Date(0);
        }
        setTimeTextVisibility(msg, date, lastDate.getTime(), views.inboundDateText, views.outboundDateText);
        views.mainLayout.invalidate();

    }

    /**
     * Inflates a row through the base adapter and caches every child view in a holder set as the
     * view's tag, so bindView never searches the view tree. If inflation throws, the trace is
     * printed and null is returned.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Log.i("***************** newView ");
        View view;
        try {
             view = super.newView(context, cursor, parent);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        final MessageListItemViews views = new MessageListItemViews();

        views.mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);

        views.inboundLayout = (LinearLayout) view.findViewById(R.id.incoming);
        views.inboundChatBubbleFrameLayout = (FrameLayout) view.findViewById(R.id.i_chat_bbl_FL);
        views.inboundDateText = (TextView) view.findViewById(R.id.dateText_incoming);
        views.inboundContentView = (TextView) view.findViewById(R.id.i_text_view);
        views.contactNameOrPhone = (TextView) view.findViewById(R.id.contact_name_or_phone);

        views.inboundErrorView = (TextView) view.findViewById(R.id.i_error_view);
        views.inboundDateView = (TextView) view.findViewById(R.id.i_date_view);
        views.inboundDeliveredIndicator = (ImageView) view.findViewById(R.id.i_delivered_indicator);
        views.inboundAttachedImage = (ImageView) view.findViewById(R.id.i_attachedImage);
        views.inboundPlayButton = (ImageView) view.findViewById(R.id.i_play_button);
        views.inboundProgressBar = (ProgressBar) view.findViewById(R.id.i_progressBar1);
        views.inboundProgressBar2 = (ProgressBar) view.findViewById(R.id.i_progressBar2);
        views.inboundProgressGif = (ProgressBar) view.findViewById(R.id.i_loadGifProgress);
        views.inboundAttachmentError = (ImageView) view.findViewById(R.id.i_attachment_error);
        views.inboundView = view.findViewById(R.id.i_contact_card);


        views.outboundLayout = (LinearLayout) view.findViewById(R.id.outgoing);
        views.outboundChatBubbleFrameLayout = (FrameLayout) view.findViewById(R.id.o_chat_bbl_FL);
        views.outboundDateText = (TextView) view.findViewById(R.id.dateText_outgoing);
        views.outboundContentView = (TextView) view.findViewById(R.id.o_text_view);
        views.outboundErrorView = (TextView) view.findViewById(R.id.o_error_view);
        views.outboundDateView = (TextView) view.findViewById(R.id.o_date_view);
        views.outboundMessageStatus = (TextView) view.findViewById(R.id.msg_status_view);
        views.outboundRetryMsg = (ImageButton) view.findViewById(R.id.retry_msg);
        views.outboundDeliveredIndicator = (ImageView) view.findViewById(R.id.o_delivered_indicator);
        views.outboundAttachedImage = (ImageView) view.findViewById(R.id.o_attachedImage);
        views.outboundPlayButton = (ImageView) view.findViewById(R.id.o_play_button);
        views.outboundProgressBar = (ProgressBar) view.findViewById(R.id.o_progressBar1);
        views.outboundProgressBar2 = (ProgressBar) view.findViewById(R.id.o_progressBar2);
        views.outboundProgressGif = (ProgressBar) view.findViewById(R.id.o_loadGifProgress);
        views.outboundRetryProgress = (ProgressBar) view.findViewById(R.id.retry_progress);
        views.outboundStatusArea = view.findViewById(R.id.message_status_layout);
        views.outboundAttachmentError = (ImageView) view.findViewById(R.id.o_attachment_error);
        views.outboundView = view.findViewById(R.id.o_contact_card);
        views.quickContactView = view.findViewById(R.id.quick_contact_photo);

        view.setTag(views);

        return view;
    }

    /**
     * GIF preview: shows a still of the file with the play overlay. The first tap loads it with
     * Glide so it animates and hides the overlay; later taps open it in GalleryActivity. Each tap
     * is reported to analytics under its own event name.
     */
    private void setupClickListener(final Context context, final String uri, final ImageView attachedImage, final ImageView playButton) {
        attachedImage.setImageURI(Uri.parse(uri));
        playButton.setVisibility(View.VISIBLE);
        attachedImage.setOnClickListener(new View.OnClickListener() {
            // State lives in the listener instance; each bind installs a new listener, so a
            // recycled row starts again at not playing.
            boolean playing = false;

            @Override
            public void onClick(View v) {
                if (!playing) {
                    Glide.with(context)
                            .load(uri)
                            .into(attachedImage);

                    playButton.setVisibility(View.INVISIBLE);
                    playing = true;
                    FirebaseTracking.reportButtonClick(context, "gif_played");
                } else {
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("URI", uri);
                    context.startActivity(intent);
                    FirebaseTracking.reportButtonClick(context, "gif_opened");
                }
            }
        });
    }

    /**
     * Returns a bitmap turned to match an EXIF orientation: ROTATE_90, ROTATE_180 and ROTATE_270
     * map to those degrees, and every other value, mirrored ones included, gives no rotation. For
     * example, a 400 by 300 bitmap with ROTATE_90 comes back 300 by 400. Any exception, such as a
     * null src, is printed and null is returned.
     */
    public static Bitmap rotate(Bitmap src, int orientation) {
        // create new matrix object
        try {
            int wb = src.getWidth();
            int hb = src.getHeight();
            Matrix matrix = new Matrix();
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            if (orientation != 0) matrix.postRotate(rotationAngle);
            return Bitmap.createBitmap(src, 0, 0, wb, hb, matrix, true);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides whether the row shows a day header above its bubble. The header is shown when there
     * is no previous row (oldDate 0) or the previous message fell on another calendar day in the
     * device's time zone, and hidden when both share a day. Only the header on the message's own
     * side is changed. A previous message at 23:50 and this one at 00:10 the next day gives a
     * header; 09:00 and 18:00 on the same day do not.
     */
    private void setTimeTextVisibility(SipMessage msg, long currentDate, long oldDate, TextView inboundDateText, TextView outboundDateText) {
        boolean isSameDate = false;
        boolean isOutgoing;
        isOutgoing = msg.isOutgoing();

        if (oldDate == 0) {
            if (isOutgoing) {
                outboundDateText.setVisibility(View.VISIBLE);
                outboundDateText.setText(DateUtil.parseDateWithMMM(currentDate));
            } else {
                inboundDateText.setVisibility(View.VISIBLE);
                inboundDateText.setText(DateUtil.parseDateWithMMM(currentDate));
            }
            return;

        } else {
            Calendar oldCalendar = Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(currentDate);
            oldCalendar.setTimeInMillis(oldDate);
            // Same day means equal year, month and day of month; the time within the day is
            // ignored.
            isSameDate = (currentCal.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR)) &&
                    (currentCal.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH)) &&
                    (currentCal.get(Calendar.DAY_OF_MONTH) == oldCalendar.get(Calendar.DAY_OF_MONTH));
        }

        if (isSameDate) {
            if (isOutgoing) {
                outboundDateText.setVisibility(View.GONE);
                outboundDateText.setText("");
            } else {
                inboundDateText.setVisibility(View.GONE);
                inboundDateText.setText("");
            }
        } else {
            if (isOutgoing) {
                outboundDateText.setVisibility(View.VISIBLE);
                outboundDateText.setText(DateUtil.parseDateWithMMM(currentDate));
            } else {
                inboundDateText.setVisibility(View.VISIBLE);
                inboundDateText.setText(DateUtil.parseDateWithMMM(currentDate));
            }
        }
    }

    /**
     * Opens the attachment at the given path in the gallery viewer.
     **/
    private void attachmentProtocol(String totalPath, Context context) {
        // The raw path is parsed as a URI and passed as the intent data; if starting the activity
        // throws, the callers catch it and show a type-specific error dialog.
        Uri mUri = Uri.parse(totalPath);
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setData(mUri);
        context.startActivity(intent);
    }

    /**
     * Set when a context menu opens; the next finger lift on a message body clears it again.
     */
    public void setContextMode(boolean myContextMode) {
        this.myContextMode = myContextMode;
    }

    /**
     * New search text affects only rows bound afterward, so the list has to be redrawn for the
     * highlighting to change.
     */
    public void setQueriedText(String myQueriedText) {
        this.myQueriedText = myQueriedText;
    }

    /**
     * Fetches a message's attachment URL into the app's internal files directory. getFilename
     * picks the target path and may refuse, for example on low space or an unwritable directory,
     * in which case nothing is fetched. Success stores the local path on the matching rows, and a
     * not-found error marks them ATTACHMENT_EXPIRED; both take effect the next time bindView runs
     * for those rows.
     */
    private void downloadAttachment(final Context context, final SipMessage msg) {

        String uniquePath = getFilename(context, msg.getAttachmentURL());
        if (uniquePath == null)
            return;
        final File file = new File(uniquePath);
        String newAttachedFileName = msg.getAttachmentURL();
        // Plain http URLs are requested over https, while the original URL is still used below to
        // match database rows, since that is the value stored there.
        if (msg.getAttachmentURL().contains("http://")) {
            newAttachedFileName = msg.getAttachmentURL().replace("http://", "https://");
        }
        TelveLix api = TelveLixApiService.instance.getService();
        // Callbacks arrive asynchronously, possibly after this row has been rebound to another
        // message; they act only on the file and the database, never on the row's views.
        api.downloadAttachment(newAttachedFileName).enqueue(new BaseRequestListener<ResponseBody>(parentContext) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Each outcome enqueues a DataCounter job tagged with a name for that outcome.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(context, DataCounter.class),
                        "MessagingAdapter_downloadAttachment_success");
                try {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "server contacted and has file");
                        boolean writtenToDisk;

                        // A missing body counts as a failed write, so the database is left
                        // unchanged.
                        if (response.body() != null)
                            writtenToDisk = writeResponseBodyToDisk(response.body(), file);
                        else
                            writtenToDisk = false;

                        Log.d(TAG, "file download was a success? " + writtenToDisk);

                        if (writtenToDisk) {
                            ContentValues contentValues = new ContentValues();
                            // The canonical path of the written file becomes the attachment_local
                            // value that later binds check for.
                            contentValues.put("attachment_local", file.getCanonicalPath());
                            // The local path is written to every row whose attachment column equals
                            // this URL, only after the body has been fully written to disk.
                            int updatedRows = parentContext.getContentResolver().update(SipMessage.MESSAGE_URI, contentValues, "attachment=?", new String[]{msg.getAttachmentURL()});
                            Log.i("-- updated rows = " + updatedRows);

                            // The media scan is broadcast once the bytes are written.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    } else {
                        Log.d(TAG, "server contact failed");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTelveLixException(Call<ResponseBody> call, Response<ResponseBody> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(context, DataCounter.class),
                        "MessagingAdapter_downloadAttachment_failure");
                TelveLixException e = ErrorUtils.parseError(response);
                // A not-found error means the server no longer has the file: the user gets a
                // toast, and the expiry marker replaces the URL on every matching row so later
                // binds stop downloading. Any other error goes to the base listener.
                if (e instanceof AttachmentNotFoundException) {
                    Toast.makeText(context, "Attachment Expired. Could not be downloaded from Server.", Toast.LENGTH_SHORT).show();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("attachment", "ATTACHMENT_EXPIRED");
                    int updatedRows = parentContext.getContentResolver().update(SipMessage.MESSAGE_URI, contentValues, "attachment=?", new String[]{msg.getAttachmentURL()});
                    Log.i("-- updated rows = " + updatedRows);
                } else {
                    super.onTelveLixException(call, response);
                }
            }
        });
    }

    /**
     * Copies the body stream into file in 4096-byte chunks and returns true only if every chunk
     * was written and the stream flushed. Any IOException, including one raised while closing,
     * yields false. A partly written file may remain, but the caller stores its path only on true.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server sends no length; the value is used only in
                // the progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);


                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resends a failed outbound message when the network is up; offline, it only shows a dialog.
     * Taps on the status area are disabled first so one failure is not resent twice. The retry is
     * then recorded through MessageDBHelper, and resendSMS sends the message with the current time
     * as its date. An exception while starting the send is printed, not rethrown.
     */
    public void retryMessage(final MessageListItemViews o_views, final SipMessage msg, final Context context, final String number, final String subject, final View obj) {
        if (NetworkUtils.isNetworkAvailable()) {
            o_views.outboundStatusArea.setClickable(false);
            long currentTime;
            String attachment_localpath = "";
            // Only the local attachment path is passed on, so a message whose attachment was never
            // saved locally is resent as text only.
            if (!msg.getAttachmentLocalURL().equalsIgnoreCase("")) {
                attachment_localpath = msg.getAttachmentLocalURL();
            }

            MessageDBHelper.updateMessageDBRetry(context, msg.getGlobalID(), number, msg.getBody(), msg.getDate(), msg.getGroupId(), attachment_localpath);

            try {
                currentTime = System.currentTimeMillis();
                resendSMS(number, msg.getGlobalID(), subject, attachment_localpath, currentTime, msg.getGroupId());
                o_views.outboundLayout.invalidate();

            } catch (Exception e1) {
                e1.printStackTrace();

            }

        } else {
            MyUtils.showNonCancellableOKDialog(parentContext, R.string.network_not_available, R.string.try_again);
        }
    }

    /**
     * Sends the number, text and optional file through the API with the stored access token.
     * Non-image files are sent as they are; images are first compressed by MyUtils, and if that
     * throws the message goes without a file. The callbacks update the message database and open
     * paywall or account dialogs for specific server errors.
     */
    private void resendSMS(final String number, final String global_id, final String subject, final String attachmentUrl, final long date, final String groupID) {

        File attachedFile = null;
        if (attachmentUrl != null && !attachmentUrl.equalsIgnoreCase("")) {
            if (!MyUtils.isFileAnImage(attachmentUrl)) {
                attachedFile = new File(attachmentUrl);
                Log.d(String.format("%s  %d", attachedFile.getName(), attachedFile.length()));
            } else {
                try {
                    attachedFile = MyUtils.getCompressedImageFile(attachmentUrl, parentContext, -1.0);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        final File finalAttachedFile = attachedFile;
        TelveLix api = TelveLixApiService.instance.getService();
        SendSmsRequest request = new SendSmsRequest(number, subject, finalAttachedFile);
        api.sendSms(new SharedPreferencesAuthTokenStorage(parentContext).getAccessToken(),
                request.getNumbers(),
                request.getMessage(),
                request.getMediaFile(finalAttachedFile)
        ).enqueue(new BaseRequestListener<SendSmsResponse>(parentContext) {
            @Override
            public void onSuccess(Call<SendSmsResponse> call, Response<SendSmsResponse> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(parentContext, DataCounter.class),
                        "MessagingAdapter_SendSmsRequest_success");
                // On success the row keyed by the client global id is replaced under the server's
                // message id with type SENT, keeping the local path only when a file was actually
                // sent; the list is then asked to rebind.
                if (finalAttachedFile != null) {
                    MessageDBHelper.replaceUpdateMessageDB(parentContext.getApplicationContext(), global_id, response.body().getMessageId(), attachmentUrl, TextBasedSmsColumns.MESSAGE_TYPE_SENT);
                } else {
                    MessageDBHelper.replaceUpdateMessageDB(parentContext.getApplicationContext(), global_id, response.body().getMessageId(), "", TextBasedSmsColumns.MESSAGE_TYPE_SENT);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NotNull Call<SendSmsResponse> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(parentContext, DataCounter.class),
                        "MessagingAdapter_SendSmsRequest_failure");
                // Removes every character except digits, '+' and '|' (the bar is literal inside
                // the brackets), so '(201) 555-0123' becomes '2015550123' before SIP formatting.
                String cleanNumber = number.replaceAll("[^\\d|+]", "");
                String formatedNumber = PhoneNumberFormatter.formatForSip(cleanNumber, CallsUtils.getCountry());
                // Network failure: the message is written through updateMessageDB under the
                // SIP-formatted number with the retry time as its date and an empty global id,
                // then base failure handling runs.
                MessageDBHelper.updateMessageDB(FpopApp.getAppContext(), "", formatedNumber, subject, date, groupID, "", false);
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(retrofit2.Call<SendSmsResponse> call, retrofit2.Response<SendSmsResponse> rawResponse) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(parentContext, DataCounter.class),
                        "MessagingAdapter_SendSmsRequest_failure");
                // Server error: the error is parsed, the database is updated the same way as on
                // network failure, and then the error type picks a dialog.
                TelveLixException e = ErrorUtils.parseError(rawResponse);
                String cleanNumber = number.replaceAll("[^\\d|+]", "");
                String formatedNumber = PhoneNumberFormatter.formatForSip(cleanNumber, CallsUtils.getCountry());
                MessageDBHelper.updateMessageDB(parentContext.getApplicationContext(), "", formatedNumber, subject, date, groupID, "", false);
                if (e instanceof OutOfCreditException) {
                    // Out of credit leads to one of two dialogs: a missing_entitlement message
                    // whose description mentions MMS opens the MMS paywall, and any other
                    // out-of-credit error opens the out-of-SMS dialog.
                    if ("missing_entitlement".equals(e.getMessage())
                            && e.getDescription() != null
                            && e.getDescription().contains("MMS")) {
                        Log.i("-- displaying  MMS paywall");
                        Intent intent = new Intent(parentContext, DialogActivity.class);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                        if (!(parentContext instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra(DialogActivity.DialogType.class.getName(), "MISSING_MMS_ENTITLEMENT");
                        parentContext.startActivity(intent);
                    } else {
                        Log.i("-- displaying  Out of Minutes dialog");
                        Intent intent = new Intent(parentContext, DialogActivity.class);
                        if (!(parentContext instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.putExtra(DialogActivity.DialogType.class.getName(), "OUT_OF_SMS");
                        parentContext.startActivity(intent);
                    }
                }
                else if (e instanceof NoActivePhoneOnAccountException) {
                    Log.i("-- displaying No Active Phone Dialog");
                    // No active phone number: the dialog also receives a path to the number picker
                    // in its LINK extra.
                    Intent intent = new Intent(parentContext, DialogActivity.class)
                            .putExtra(DialogActivity.DialogType.class.getName(), "NO_ACTIVE_PHONE")
                            .putExtra("LINK", "/mobile/webapi/acct_choose_phone_number");
                    if (!(parentContext instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    parentContext.startActivity(intent);
                } else {
                    // Every other error type uses the base listener's handling.
                    super.onTelveLixException(e);
                }
            }
        });
    }

    /**
     * A static class, so it holds no implicit outer reference; it keeps the adapter, the row's
     * holder and the message captured at bind time, and forwards a tap to retryMessage.
     */
    private static class RetryClickListener implements View.OnClickListener {
        private final Context context;
        private final String number;
        private final String recentMessage;
        private final MessageListItemViews o_views;
        private final MessageAdapter messageAdapter;
        private final SipMessage msg;

        RetryClickListener(MessageAdapter messageAdapter, MessageListItemViews o_views, SipMessage msg, Context context, String number, String recentMessage) {
            this.messageAdapter = messageAdapter;
            this.o_views = o_views;
            this.msg = msg;
            this.context = context;
            this.number = number;
            this.recentMessage = recentMessage;
        }

        @Override
        public void onClick(View v) {
            messageAdapter.retryMessage(o_views, msg, context, number, recentMessage, v);
        }
    }

    /**
     * True only for the normal and large size classes; small and xlarge screens give false. The
     * result is passed to the thumbnail builder.
     */
    private boolean isScreenSizeLarge(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds the download target inside the app's internal files directory from the URL's last
     * path segment, creating an empty file if needed. It returns null when free space is low
     * (after warning the user), when the directory or file is not writable, or when anything
     * throws. A URL ending in /media/abc.jpg gives /abc.jpg, which File resolves to files/abc.jpg.
     * URLs that share a last segment share one file, and a URL with no '/' makes substring throw,
     * which gives null.
     */
    private String getFilename(Context context, String url) {
        try {

            File downloadsDirectory = context.getFilesDir();
            // getFilesDir already creates the directory, so mkdir normally reports false; both
            // results here are only logged.
            Log.i("mkDir success? " + downloadsDirectory.mkdir());
            Log.i("set dir readable success? " + downloadsDirectory.setReadable(true, true));

            if (!FileUtil.hasEnoughFreeSpace(downloadsDirectory)) {
                MyUtils.showOKDialog(context,
                        context.getString(R.string.memory_almost_full_dialog_title),
                        context.getString(R.string.memory_almost_full_dialog_text));
                return null;
            }
            if (!downloadsDirectory.canWrite()) {
                return null;
            }

            String attachedFileName = url.substring(url.lastIndexOf('/'));
            File file = new File(downloadsDirectory, attachedFileName);

            if (!file.exists()) {
                Log.i("Created dir and file? " + file.createNewFile());
                Log.i("Set dir and file writable? " + file.setWritable(true));
            }
            if (file.canWrite()) {
                return file.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a vCard attachment as a contact card. UiAssistant reads the file, and its callbacks
     * collect a name, organisation, title and one phone, email and address; onFinished writes them
     * into the card and hides rows that have no value. Inbound cards show the picture area and
     * open the file on tap; outbound cards hide it and get no tap handler. File and IO errors are
     * printed and leave the card as it was.
     */
    private void bindVcardData(String file_path, View cardView, boolean isInbound) {
        cardView.setVisibility(View.VISIBLE);
        try {
            View pictureLayout = cardView.findViewById(R.id.contact_picture_layout);
            if (isInbound) {
                cardView.setOnClickListener((View v) -> {
                    File file_pointer = new File(file_path);
                    openBackup(file_pointer);
                });
                pictureLayout.setVisibility(View.VISIBLE);
            } else {
                pictureLayout.setVisibility(View.GONE);
            }

            FileReader reader = new FileReader(new File(file_path));
            UiAssistant assistant = new UiAssistant();
            assistant.bindContactCard(new BufferedReader(reader), new UiAssistant.ContactCardBindInterface() {
                private String myName;
                private String myOrg;
                private String myTitle;
                private String myPhone;
                private boolean myPhoneIsPref = false;
                private String myEmail;
                private boolean myEmailIsPref;
                private UiAssistant.Address myAddress;
                private boolean myAddressIsPref = false;

                @Override
                public void foundName(String name) {
                    myName = name;
                }

                @Override
                public void foundOrg(String org) {
                    myOrg = org;
                }

                @Override
                public void foundTitle(String title) {
                    myTitle = title;
                }

                @Override
                public void foundPhone(String number, boolean isPref) {
                    // Keeps the first preferred value; until one arrives, each new value replaces
                    // the last. Phones A, B (preferred), C give B, while A and C with none
                    // preferred give C. Email and address follow the same rule.
                    if (!myPhoneIsPref) {
                        myPhoneIsPref = isPref;
                        myPhone = number;
                    }
                }

                @Override
                public void foundEmail(String email, boolean isPref) {
                    if (!myEmailIsPref) {
                        myEmailIsPref = isPref;
                        myEmail = email;
                    }
                }

                @Override
                public void foundAddress(UiAssistant.Address address, boolean isPref) {
                    if (!myAddressIsPref) {
                        myAddressIsPref = isPref;
                        myAddress = address;
                    }
                }

                @Override
                public void foundPicture(Bitmap bitmap) {
                }

                @Override
                public void onFinished() {
                    //Bind Name
                    TextView name = (TextView) cardView.findViewById(R.id.name);
                    name.setText(myName);

                    //Bind Phone#
                    TextView phone = (TextView) cardView.findViewById(R.id.phone);
                    View phoneIcon = cardView.findViewById(R.id.phone_icon);
                    if (myPhone != null) {
                        phone.setText(myPhone);
                    } else {
                        phone.setVisibility(View.GONE);
                        phoneIcon.setVisibility(View.GONE);
                    }

                    //Bind Address
                    TextView address = (TextView) cardView.findViewById(R.id.address);
                    View addressIcon = cardView.findViewById(R.id.address_icon);
                    if (myAddress != null) {
                        String street = myAddress.getStreet();
                        String city = myAddress.getCity("");
                        String state = myAddress.getState("");
                        String country = myAddress.getCountry();
                        String addressString;
                        // Without a label, the address is assembled as street, a newline, city and
                        // state, then ', ' and country, skipping empty parts: street S, city C,
                        // state T and country N give 'S\nC T, N', and country N alone gives N. A
                        // label, when present, is used as it is.
                        if (myAddress.getLabel() == null) {
                            addressString = city + " " + state;
                            if (street != null) {
                                if (addressString.trim().length() > 0) {
                                    addressString = street + "\n" + addressString.trim();
                                } else {
                                    addressString = street;
                                }
                            }
                            if (country != null) {
                                if (addressString.trim().length() > 0) {
                                    addressString = addressString.trim() + ", " + country;
                                } else {
                                    addressString = country;
                                }
                            }
                        } else {
                            addressString = myAddress.getLabel();
                        }
                        address.setText(addressString);
                        addressIcon.setVisibility(View.VISIBLE);
                    } else {
                        address.setVisibility(View.GONE);
                        addressIcon.setVisibility(View.GONE);
                    }

                    //Bind Email
                    TextView email = (TextView) cardView.findViewById(R.id.email);
                    View emailIcon = cardView.findViewById(R.id.email_icon);
                    if (myEmail != null) {
                        email.setText(myEmail);
                        email.setVisibility(View.VISIBLE);
                        emailIcon.setVisibility(View.VISIBLE);
                    } else {
                        email.setVisibility(View.GONE);
                        emailIcon.setVisibility(View.GONE);
                    }

                    //Bind Title & Org
                    TextView titleOrg = (TextView) cardView.findViewById(R.id.title_org);
                    // Title and organisation are joined as 'title - org'; if only one is present
                    // it is shown alone, and with neither the line is hidden.
                    boolean hasOrg = myOrg != null && myOrg.length() > 0;
                    boolean hasTitle = myTitle != null && myTitle.length() > 0;
                    String preText = "";
                    if (hasOrg && hasTitle) {
                        preText = myTitle + " - " + myOrg;
                    } else if (hasTitle) {
                        preText = myTitle;
                    } else if (hasOrg) {
                        preText = myOrg;
                    } else {
                        titleOrg.setVisibility(View.GONE);
                    }
                    titleOrg.setText(preText);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ae) {
            ae.printStackTrace();
        }

    }

    /**
     * Opens a vCard in a viewer through a FileProvider URI with read permission granted. If the
     * platform contacts app offers an ImportVCardActivity for it, the intent is pinned to that
     * package; otherwise the system chooses. Every exception, including having no app to handle
     * the intent, is ignored without a message.
     */
    private void openBackup(File file) {
        try {
            // The MIME type comes from the platform's extension table; if the extension is
            // unknown, the value is null and the intent carries no type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = FileProvider.getUriForFile(parentContext, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, mimeType);

            try {
                if (parentContext.getPackageManager() != null) {
                    List<ResolveInfo> resInfo = parentContext.getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : resInfo) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        if (activityInfo != null) {
                            String pkgName = activityInfo.packageName;
                            String className = activityInfo.name;
                            // The first resolver from that package whose class name contains
                            // ImportVCardActivity wins, and the loop stops there.
                            if (pkgName != null && pkgName.equals("com.android.contacts") && className != null) {
                                if (className.contains("ImportVCardActivity")) {
                                    intent.setPackage(pkgName);
                                    break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                //Do nothing
            }
            parentContext.startActivity(intent);
        }catch (Exception e){
            //Do nothing
        }
    }
}
