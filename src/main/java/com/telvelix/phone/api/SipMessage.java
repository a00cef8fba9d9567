package com.telvelix.phone.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One SMS/MMS row of the "messages" table, served by db.DBProvider under MESSAGE_URI.
 * Outgoing rows have sender "SELF"; type 0 draft, 1 incoming, 2 sent, 5 failed, 6 queued.
 */
public class SipMessage {

    public static final String AUTHORITY = "com.telvelix.phone.db";
    public static final String MESSAGES_TABLE_NAME = "messages";

    public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/messages");
    /**
     * Ends with a slash so a row id can be appended directly.
     */
    public static final Uri MESSAGE_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/messages/");
    public static final Uri THREAD_URI = Uri.parse("content://" + AUTHORITY + "/thread");
    public static final Uri THREAD_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/thread/");

    public static final String FIELD_ID = "id";
    public static final String FIELD_FROM = "sender";
    public static final String FIELD_TO = "receiver";
    public static final String FIELD_CONTACT = "contact";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_MIME_TYPE = "mime_type";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_READ = "read";
    public static final String FIELD_FROM_FULL = "full_sender";
    public static final String FIELD_ATTACHMENT = "attachment";
    public static final String FIELD_ATTACHMENT_LOCAL = "attachment_local";
    public static final String FIELD_GROUP_ID = "group_id";
    public static final String FIELD_GLOBAL_ID = "global_id";

    public static final String SELF = "SELF";

    public static final int MESSAGE_TYPE_DRAFT = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;

    /** No delivery status known yet; 200 once the server accepted the message. */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_OK = 200;

    /**
     * -1 until the row is saved. getContentValues then leaves the id out so the table assigns one.
     */
    private long id = -1;
    private String globalId;
    private String from;
    private String to;
    private String contact;
    private String body;
    private String mimeType;
    private long date;
    private int type;
    private int status = STATUS_NONE;
    private boolean read = false;
    private String fullFrom;
    private String attachment;
    private String attachmentLocal;
    private String groupId;

    /**
     * Status starts as STATUS_NONE and the message as unread.
     */
    public SipMessage(String globalId, String from, String to, String contact, String body, String mimeType,
                      long date, int type, String fullFrom) {
        this.globalId = globalId;
        this.from = from;
        this.to = to;
        this.contact = contact;
        this.body = body;
        this.mimeType = mimeType;
        this.date = date;
        this.type = type;
        this.fullFrom = fullFrom;
    }

    public SipMessage(String globalId, String from, String to, String contact, String body, String mimeType,
                      long date, int type, String fullFrom, String attachment, String attachmentLocal, String groupId) {
        this(globalId, from, to, contact, body, mimeType, date, type, fullFrom);
        this.attachment = attachment;
        this.attachmentLocal = attachmentLocal;
        this.groupId = groupId;
    }

    /**
     * Note the argument order: type comes before date here, unlike in the other constructors.
     */
    public SipMessage(String globalId, String from, String to, String contact, String body, String mimeType,
                      int type, long date, int status, boolean read, String fullFrom, String attachment,
                      String attachmentLocal, String groupId) {
        this(globalId, from, to, contact, body, mimeType, date, type, fullFrom, attachment, attachmentLocal, groupId);
        this.status = status;
        this.read = read;
    }

    /**
     * A column missing from the cursor's projection, or holding null, gives null or the default
     * instead of an exception.
     */
    public SipMessage(Cursor c) {
        id = getLong(c, FIELD_ID, -1);
        globalId = getString(c, FIELD_GLOBAL_ID);
        from = getString(c, FIELD_FROM);
        to = getString(c, FIELD_TO);
        contact = getString(c, FIELD_CONTACT);
        body = getString(c, FIELD_BODY);
        mimeType = getString(c, FIELD_MIME_TYPE);
        date = getLong(c, FIELD_DATE, 0);
        type = (int) getLong(c, FIELD_TYPE, 0);
        status = (int) getLong(c, FIELD_STATUS, STATUS_NONE);
        read = getLong(c, FIELD_READ, 0) != 0;
        fullFrom = getString(c, FIELD_FROM_FULL);
        attachment = getString(c, FIELD_ATTACHMENT);
        attachmentLocal = getString(c, FIELD_ATTACHMENT_LOCAL);
        groupId = getString(c, FIELD_GROUP_ID);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? null : c.getString(i);
    }

    /**
     * Accepts "true"/"false" text as 1/0 so rows of either form read the same.
     */
    private static long getLong(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) {
            return def;
        }
        // "read" may have been written as the text "true" by ContentValues.put(String, Boolean) on old rows
        String s = c.getString(i);
        if ("true".equalsIgnoreCase(s)) return 1;
        if ("false".equalsIgnoreCase(s)) return 0;
        return c.getLong(i);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        if (id != -1) {
            cv.put(FIELD_ID, id);
        }
        cv.put(FIELD_GLOBAL_ID, globalId);
        cv.put(FIELD_FROM, from);
        cv.put(FIELD_TO, to);
        cv.put(FIELD_CONTACT, contact);
        cv.put(FIELD_BODY, body);
        cv.put(FIELD_MIME_TYPE, mimeType);
        cv.put(FIELD_DATE, date);
        cv.put(FIELD_TYPE, type);
        cv.put(FIELD_STATUS, status);
        // Always written as 1/0, whatever form older rows used.
        cv.put(FIELD_READ, read ? 1 : 0);
        cv.put(FIELD_FROM_FULL, fullFrom);
        cv.put(FIELD_ATTACHMENT, attachment);
        cv.put(FIELD_ATTACHMENT_LOCAL, attachmentLocal);
        cv.put(FIELD_GROUP_ID, groupId);
        return cv;
    }

    public long getId() { return id; }
    public String getGlobalID() { return globalId; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getBody() { return body; }
    public String getMimeType() { return mimeType; }
    public long getDate() { return date; }
    public int getType() { return type; }
    public int getStatus() { return status; }
    public boolean isRead() { return read; }
    public String getFullFrom() { return fullFrom; }
    public String getAttachmentURL() { return attachment; }
    public String getAttachmentLocalURL() { return attachmentLocal; }
    public String getGroupId() { return groupId; }

    public boolean isOutgoing() {
        // Case-insensitive, so "self" or "Self" also marks a row as outgoing.
        return SELF.equalsIgnoreCase(from);
    }

    /** The other party: the receiver for outgoing rows, the sender for incoming ones. */
    public String getRemoteNumber() {
        return isOutgoing() ? to : from;
    }

    /** The text to show in a bubble. */
    public String getBodyContent() {
        return body;
    }

    /** A short error text when the server answered with an error status, else null. */
    public String getErrorContent() {
        // Unknown (-1), 0 and any 2xx mean no error. For example, status 404 gives "Error 404".
        if (status == STATUS_NONE || status == 0 || (status >= 200 && status < 300)) {
            return null;
        }
        return "Error " + status;
    }

    /** Display name of the contact field ("Name" &lt;sip:..&gt;), else the remote number. */
    public String getDisplayName() {
        // Outgoing rows take the name from the contact field, incoming ones from the full sender.
        String dn = SipUri.getDisplayName(isOutgoing() ? contact : fullFrom);
        return TextUtils.isEmpty(dn) ? getRemoteNumber() : dn;
    }

    public void setTo(String to) { this.to = to; }
    public void setDate(long date) { this.date = date; }
    public void setRead(boolean read) { this.read = read; }
    public void setFieldContact(String contact) { this.contact = contact; }
    public void setFieldFullFrom(String fullFrom) { this.fullFrom = fullFrom; }
}
