package com.telvelix.phone.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipProfile;
import com.telvelix.phone.service.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the messages table (SipMessage.MESSAGE_URI), the conversation threads built from it
 * (SipMessage.THREAD_URI: one row per conversation, THREAD_ID_URI_BASE/x: the messages of one),
 * and the SIP accounts table (SipProfile.ACCOUNT_URI / ACCOUNT_ID_URI_BASE).
 */
public class DBProvider extends ContentProvider {

    /**
     * Match codes for URI_MATCHER. Each method switches on them, and anything unmatched throws
     * IllegalArgumentException.
     */
    private static final int MESSAGES = 1;
    private static final int MESSAGES_ID = 2;
    private static final int THREADS = 3;
    private static final int THREADS_ID = 4;
    private static final int ACCOUNTS = 5;
    private static final int ACCOUNTS_ID = 6;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "messages", MESSAGES);
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "messages/#", MESSAGES_ID);
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "thread", THREADS);
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "thread/*", THREADS_ID);
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "accounts", ACCOUNTS);
        URI_MATCHER.addURI(SipMessage.AUTHORITY, "accounts/#", ACCOUNTS_ID);
    }

    /** A conversation is its group id, or its contact for rows that have none. */
    private static final String THREAD_KEY = "COALESCE(NULLIF(group_id, ''), contact)";

    /** The newest message of each conversation, with its message and unread counts. */
    private static final String THREADS_TABLE = "(SELECT m.*, m.id AS _id, t.msg_count AS msg_count, t.unread_count AS unread_count"
            + " FROM messages m JOIN (SELECT " + THREAD_KEY + " AS thread_key, MAX(date) AS max_date, COUNT(*) AS msg_count,"
            + " SUM(CASE WHEN read = 0 THEN 1 ELSE 0 END) AS unread_count FROM messages GROUP BY thread_key) t"
            + " ON COALESCE(NULLIF(m.group_id, ''), m.contact) = t.thread_key AND m.date = t.max_date"
            + " GROUP BY t.thread_key)";

    private DBAdapter.DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The database is not opened here; the helper opens it on the first query or write.
        mOpenHelper = new DBAdapter.DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
            // A thread id URI lists that conversation's messages, so it shares the message
            // directory type.
            case THREADS_ID:
                return "vnd.android.cursor.dir/vnd.telvelix.message";
            case MESSAGES_ID:
                return "vnd.android.cursor.item/vnd.telvelix.message";
            case THREADS:
                return "vnd.android.cursor.dir/vnd.telvelix.thread";
            case ACCOUNTS:
                return "vnd.android.cursor.dir/vnd.telvelix.account";
            case ACCOUNTS_ID:
                return "vnd.android.cursor.item/vnd.telvelix.account";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Threads are derived from messages, so message and thread cursors both watch MESSAGE_URI.
        // notifyChange uses MESSAGE_URI for every non-account table, which refreshes thread lists
        // when a message changes.
        Uri notifyUri = SipMessage.MESSAGE_URI;
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                qb.setTables(SipMessage.MESSAGES_TABLE_NAME);
                // The table's key is "id". The "_id" alias is there because cursor adapters look
                // for an "_id" column.
                if (projection == null) projection = new String[]{"*", "id AS _id"};
                break;
            case MESSAGES_ID:
                qb.setTables(SipMessage.MESSAGES_TABLE_NAME);
                if (projection == null) projection = new String[]{"*", "id AS _id"};
                // The fixed clause comes first, so prepend puts its argument first too and the
                // placeholders stay in order.
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case THREADS:
                // THREADS_TABLE already selects "id AS _id", so a null projection returns every
                // column including _id.
                qb.setTables(THREADS_TABLE);
                if (sortOrder == null) sortOrder = "date DESC";
                break;
            case THREADS_ID: {
                qb.setTables(SipMessage.MESSAGES_TABLE_NAME);
                if (projection == null) projection = new String[]{"*", "id AS _id"};
                String key = uri.getLastPathSegment();
                // The same key is tried against four columns, so it is bound four times.
                selection = and("(group_id=? OR sender=? OR receiver=? OR contact=?)", selection);
                selectionArgs = prepend(new String[]{key, key, key, key}, selectionArgs);
                if (sortOrder == null) sortOrder = "date ASC";
                break;
            }
            case ACCOUNTS:
                qb.setTables(DBAdapter.ACCOUNTS_TABLE_NAME);
                notifyUri = SipProfile.ACCOUNT_URI;
                break;
            case ACCOUNTS_ID:
                qb.setTables(DBAdapter.ACCOUNTS_TABLE_NAME);
                notifyUri = SipProfile.ACCOUNT_URI;
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        Uri base;
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
            // Inserting through the thread URI writes a plain message row.
            case THREADS:
                table = SipMessage.MESSAGES_TABLE_NAME;
                base = SipMessage.MESSAGE_ID_URI_BASE;
                break;
            case ACCOUNTS:
                table = DBAdapter.ACCOUNTS_TABLE_NAME;
                base = SipProfile.ACCOUNT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // A negative row id means the insert failed. The method returns null without notifying.
        if (rowId < 0) {
            return null;
        }
        notifyChange(table);
        return ContentUris.withAppendedId(base, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table;
        // The bare thread URI is not handled here, so deleting all threads throws.
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                table = SipMessage.MESSAGES_TABLE_NAME;
                break;
            case MESSAGES_ID:
                table = SipMessage.MESSAGES_TABLE_NAME;
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case THREADS_ID: {
                table = SipMessage.MESSAGES_TABLE_NAME;
                String key = uri.getLastPathSegment();
                selection = and("(group_id=? OR sender=? OR receiver=? OR contact=?)", selection);
                selectionArgs = prepend(new String[]{key, key, key, key}, selectionArgs);
                break;
            }
            case ACCOUNTS:
                table = DBAdapter.ACCOUNTS_TABLE_NAME;
                break;
            case ACCOUNTS_ID:
                table = DBAdapter.ACCOUNTS_TABLE_NAME;
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete URI " + uri);
        }
        int count = db.delete(table, selection, selectionArgs);
        // Observers are notified and the widget is refreshed even when no row matched.
        notifyChange(table);
        updateWidgetCounter(table);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table;
        // Thread URIs are not handled here; updates go through message or account URIs.
        switch (URI_MATCHER.match(uri)) {
            case MESSAGES:
                table = SipMessage.MESSAGES_TABLE_NAME;
                break;
            case MESSAGES_ID:
                table = SipMessage.MESSAGES_TABLE_NAME;
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            case ACCOUNTS:
                table = DBAdapter.ACCOUNTS_TABLE_NAME;
                break;
            case ACCOUNTS_ID:
                table = DBAdapter.ACCOUNTS_TABLE_NAME;
                selection = and("id=?", selection);
                selectionArgs = prepend(new String[]{uri.getLastPathSegment()}, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot update URI " + uri);
        }
        int count = db.update(table, values, selection, selectionArgs);
        notifyChange(table);
        updateWidgetCounter(table);
        return count;
    }

    /** Messages read or deleted: the home-screen widget keeps showing the number of unread messages. */
    private void updateWidgetCounter(String table) {
        if (SipMessage.MESSAGES_TABLE_NAME.equals(table)) {
            PushMessageReceiver.updateWidgetCounter(getContext());
        }
    }

    /**
     * Any change to a non-account table is reported on MESSAGE_URI, which covers both messages and
     * threads.
     */
    private void notifyChange(String table) {
        getContext().getContentResolver().notifyChange(
                DBAdapter.ACCOUNTS_TABLE_NAME.equals(table) ? SipProfile.ACCOUNT_URI : SipMessage.MESSAGE_URI, null);
    }

    /**
     * The caller's selection is wrapped in parentheses so its ORs cannot loosen the id or thread
     * filter. For example, "id=? AND (read=0 OR type=1)".
     */
    private static String and(String first, String selection) {
        return TextUtils.isEmpty(selection) ? first : first + " AND (" + selection + ")";
    }

    private static String[] prepend(String[] first, String[] args) {
        // If the caller passes no arguments, the fixed arguments are returned as they are.
        if (args == null || args.length == 0) {
            return first;
        }
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList(args));
        return all.toArray(new String[0]);
    }
}
