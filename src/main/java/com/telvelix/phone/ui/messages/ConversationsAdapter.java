package com.telvelix.phone.ui.messages;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

/**
 * The conversations list: one row per thread of SipMessage.THREAD_URI (the newest message of each
 * conversation, with its message and unread counts).
 */
public class ConversationsAdapter extends ResourceCursorAdapter {

    public static final class ConversationListItemViews {
        public TextView fromView;
        public TextView subjectView;
        public TextView dateView;
        public TextView unreadCountView;
        public ImageView contactPhoto;
        public String remoteNumber;
        public String fromFull;
        public String draftString;
        public String groupID;

        public String getRemoteNumber() {
            return remoteNumber;
        }

        public String getGroupID() {
            return groupID;
        }
    }

    public ConversationsAdapter(Context context, Cursor c) {
        super(context, R.layout.conversation_list_item, c, 0);
    }

    /** The number of conversations listed. */
    public int getMessageCount() {
        Cursor c = getCursor();
        return (c == null || c.isClosed()) ? 0 : c.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ConversationListItemViews views = new ConversationListItemViews();
        views.fromView = view.findViewById(R.id.conversation_from);
        views.subjectView = view.findViewById(R.id.conversation_subject);
        views.dateView = view.findViewById(R.id.conversation_date);
        views.unreadCountView = view.findViewById(R.id.conversation_unread_count);
        views.contactPhoto = view.findViewById(R.id.quick_contact_photo);
        view.setTag(views);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ConversationListItemViews views = (ConversationListItemViews) view.getTag();
        String sender = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_FROM));
        String receiver = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_TO));
        int type = cursor.getInt(cursor.getColumnIndex(SipMessage.FIELD_TYPE));
        String body = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_BODY));
        long date = cursor.getLong(cursor.getColumnIndex(SipMessage.FIELD_DATE));
        int unread = 0;
        int unreadIndex = cursor.getColumnIndex("unread_count");
        if (unreadIndex >= 0) {
            unread = cursor.getInt(unreadIndex);
        }

        // Outgoing rows have sender SELF, so the remote party is the receiver.
        views.remoteNumber = SipMessage.SELF.equals(sender) ? receiver : sender;
        views.fromFull = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_FROM_FULL));
        views.groupID = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_GROUP_ID));
        views.draftString = type == SipMessage.MESSAGE_TYPE_DRAFT ? body : null;

        views.fromView.setText(displayNames(context, views.remoteNumber));
        if (views.draftString != null) {
            views.subjectView.setText(context.getString(R.string.draft_prefix, body));
        } else if (TextUtils.isEmpty(body)) {
            String attachment = cursor.getString(cursor.getColumnIndex(SipMessage.FIELD_ATTACHMENT));
            views.subjectView.setText(TextUtils.isEmpty(attachment) ? "" : context.getString(R.string.attachment));
        } else {
            views.subjectView.setText(body);
        }
        views.dateView.setText(date > 0 ? DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) : "");
        views.fromView.setTypeface(null, unread > 0 ? Typeface.BOLD : Typeface.NORMAL);
        views.unreadCountView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        views.unreadCountView.setText(String.valueOf(unread));
        views.contactPhoto.setImageResource(
                views.remoteNumber != null && views.remoteNumber.contains(",") ? R.drawable.contact_group : R.drawable.contact_default);
    }

    /** Contact names (or formatted numbers) of a number or a comma list of numbers. */
    private static String displayNames(Context context, String numbers) {
        if (TextUtils.isEmpty(numbers)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String number : numbers.split(",")) {
            number = number.trim();
            if (number.isEmpty()) {
                continue;
            }
            String name = StatusBarNotificationManager.getContactName(context, number);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name != null ? name : PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry()));
        }
        return sb.toString();
    }
}
