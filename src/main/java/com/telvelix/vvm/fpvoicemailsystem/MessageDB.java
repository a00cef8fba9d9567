/*
 * Keeps voicemail records in one SQLite table, t_messages, inside the app-private database vvm.db.
 * The constructor opens the database, and open rebuilds the schema only while a stored status flag
 * is not "ver5". Reads turn each cursor row into a VoiceMail through the inner
 * VoicemailColumnIndex, which looks up column positions once per cursor. Writes go through
 * storeMessage as an INSERT, or as an UPDATE keyed by msgID. Deleting by message id only relabels
 * the row as "download_delete", while deleteMessageById, deleteOlder and clearAll remove rows.
 * Many methods catch their own exceptions and return empty, zero, false or null instead.
 */
package com.telvelix.vvm.fpvoicemailsystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvelix.vvm.SettingsManager;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.google.common.collect.Lists;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * A class that interfaces with the sqLite database for this app.
 */
public class MessageDB {
    /**
     * File name handed to openOrCreateDatabase, so every instance shares the same database file.
     */
    public static final String DATABASE_NAME = "vvm.db";
    public final String MESSAGE_TABLE_NAME = "t_messages";
    /**
     * Stays null until open() runs, and every query dereferences it, so no other method may be
     * called before the constructor or open(Context) has finished.
     */
    public SQLiteDatabase database = null;
    public String MESSAGE_TABLE_CREATE_SQL;
    public Context context = null;

    /**
     * These names are used both to build the schema and to look up cursor columns, so renaming one
     * changes the table layout and the reads together.
     */
    public String COLUMN_KEY_ID = "_id";
    public String COLUMN_MESSAGE_TYPE = "messageType";
    public String COLUMN_TIMESTAMP = "tstamp";
    public String COLUMN_DURATION = "duration";
    public String COLUMN_MSGID = "msgID";
    public String COLUMN_FROM_PERSON = "fromPerson";
    public String COLUMN_FROM_PHONE = "fromPhone";
    public String COLUMN_AUDIO_FILENAME = "audioFN";
    public String COLUMN_ANDROID_URI = "android_uri";
    public String COLUMN_TRANSCRIPTION = "transcription";
    public String COLUMN_SERVER_URL = "server_url";
    public String COLUMN_SERVER_DELETE_TIMESTAMP = "server_delete_timestamp";
    public String COLUMN_FILE_CREATED_TIMESTAMP = "file_create_timestamp";
    public String COLUMN_DOWNLOAD_STARTED_TIMESTAMP = "file_download_timestamp";
    public String COLUMN_ERROR = "error";

    /**
     * Flat list of name/type pairs: even indices hold column names and odd indices hold their SQL
     * types. buildBuildDataBase walks it from index 4 in steps of two, so the pair order fixes the
     * order in which ALTER TABLE appends columns. The NOT NULL messageType column carries a
     * default because SQLite rejects adding a NOT NULL column without one.
     */
    public String[] myColumns = {COLUMN_KEY_ID, "integer primary key autoincrement", // column 0
            COLUMN_MSGID, "text unique", // column 1
            COLUMN_MESSAGE_TYPE, "text not null DEFAULT 'new'", COLUMN_FROM_PERSON, "text", COLUMN_FROM_PHONE, "text", // column 4
            COLUMN_AUDIO_FILENAME, "text", // column 5
            COLUMN_TIMESTAMP, "long", // column 6
            COLUMN_DURATION, "long", // column 7
            COLUMN_ANDROID_URI, "text", // column 8
            COLUMN_TRANSCRIPTION, "text", // column 9
            COLUMN_SERVER_URL, "text", // column 10
            COLUMN_FILE_CREATED_TIMESTAMP, "long", // column 11
            COLUMN_SERVER_DELETE_TIMESTAMP, "long", // column 12
            COLUMN_DOWNLOAD_STARTED_TIMESTAMP, "long", // column 13
            COLUMN_ERROR, "text"};

    /**
     * Creates only _id and msgID, the first two pairs of myColumns; "if not exists" makes it a
     * no-op when the table is already there, and the remaining columns are added afterwards by
     * ALTER TABLE.
     */
    public String MESSAGE_CREATE_EMPTY_TABLE = "create table if not exists " + MESSAGE_TABLE_NAME + " ("
            + COLUMN_KEY_ID + " integer primary key autoincrement, " + COLUMN_MSGID + " text unique);";

    //===========================================================================
    public MessageDB(Context context) {
        MESSAGE_TABLE_CREATE_SQL = "create table if not exists " + MESSAGE_TABLE_NAME + " (" + COLUMN_KEY_ID + " integer primary key autoincrement," + COLUMN_MSGID + " text unique," + COLUMN_MESSAGE_TYPE + " text not null DEFAULT new," + COLUMN_FROM_PERSON + " text," + COLUMN_FROM_PHONE + " text," + COLUMN_AUDIO_FILENAME + " text," + COLUMN_ANDROID_URI + " text," + COLUMN_TIMESTAMP + " long," + COLUMN_DURATION + " long," + COLUMN_TRANSCRIPTION + " text," + COLUMN_SERVER_URL + " text," + COLUMN_FILE_CREATED_TIMESTAMP + " long," + COLUMN_SERVER_DELETE_TIMESTAMP + " long" + COLUMN_DOWNLOAD_STARTED_TIMESTAMP + " long" + COLUMN_ERROR + " text);";
        // open stores the context and opens or creates the database, so the instance can be
        // queried as soon as construction returns.
        open(context);
    } // end function

    /**
     * Renders every row, ordered by _id, one line per row in showRecord's format; it returns an
     * empty string for an empty table or when the query fails.
     */
    public String showMessageTable(String what) {
        Cursor cursor = null;
        StringBuilder buf = new StringBuilder();
        try {
            String[] cols = new String[]{"*"};
            cursor = database.query(MESSAGE_TABLE_NAME, cols, null, null, null, null, COLUMN_KEY_ID, null);

            // moveToFirst is false on an empty result, which skips the loop so that no row is read
            // from an unpositioned cursor.
            if (cursor.moveToFirst()) {
                do {
                    buf.append(showRecord(cursor)).append("\n");
                } while (cursor.moveToNext());
            } // end if

        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The null check covers a query that threw before the cursor was assigned; otherwise
            // the cursor is closed on every path.
            if (cursor != null)
                cursor.close();
        }
        buf.toString();
        return buf.toString();
    } // end function

    /**
     * Formats the current row as " index:name: value" entries joined by commas, for example "
     * 0:_id: 3, 1:msgID: a". Values are read with getString whatever their column type, a null
     * string value is appended as "null", and any throwable yields "".
     */
    private String showRecord(Cursor cursor) {
        try {
            StringBuilder buf = new StringBuilder();
            String[] colNames = cursor.getColumnNames();
            for (int i = 0; i < colNames.length; i++) {
                if (i > 0) buf.append(",");
                buf.append(" ").append(i).append(":").append(colNames[i]).append(": ").append(cursor.getString(i));
            } // end for
            return buf.toString();

        } catch (Throwable t) {
            return "";
        }
    } // end function

    //===========================================================================

    public void createMessageTableIfNotExists() {
        // Errors from building the schema are printed and swallowed, so a caller cannot tell from
        // this method whether the table now exists.
        try {
            buildBuildDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // end function
    //===========================================================================

    private void buildBuildDataBase() {
        // The base table has to exist before the ALTER statements below can target it.
        database.execSQL(MESSAGE_CREATE_EMPTY_TABLE);

        // the first two columns are part of the empty table already
        for (int i = 4; i < myColumns.length; i += 2) {

            // The loop starts at 4 to skip the _id and msgID pairs; for example, i = 6 yields
            // col_name "fromPerson" and col_type "text".
            String col_name = myColumns[i];
            String col_type = myColumns[i + 1];
            // For i = 6 this builds "ALTER TABLE t_messages ADD COLUMN fromPerson text;".
            String alter_sql = "ALTER TABLE " + MESSAGE_TABLE_NAME + " ADD COLUMN " + col_name + " " + col_type + ";";

            try {
                // A failure here, typically because the column already exists, is swallowed for
                // that column alone, so the remaining columns are still added and the rebuild can
                // run against an existing table.
                database.execSQL(alter_sql);
            } catch (Exception e) {
                // if already exists
            } // end try
        } // end for
    } // end function

    //===========================================================================
    public int getMessageCount(String messageType) {
        // Counts the rows whose messageType equals the argument; it returns 0 when the query
        // fails, for example when the table is missing.
        int count = 0;
        try {
            String countQuery = "SELECT count(*) FROM " + MESSAGE_TABLE_NAME + " WHERE " + COLUMN_MESSAGE_TYPE + " = ?";

            Cursor cursor = database.rawQuery(countQuery, new String[]{messageType});
            // count(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) reads
            // the count.
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } // end try
        return count;
    } // end function
    //===========================================================================

    /**
     * Get VoiceMail for messages that are of a particular type
     *
     * @param types the type of messages to get
     * @return a list of all the messages that are of the correct type
     */
    public List<VoiceMail> getMessagesOfType(String... types) {
        Cursor cursor = null;
        List<VoiceMail> messages = Lists.newArrayList();
        StringBuilder selection = new StringBuilder();
        String q = COLUMN_MESSAGE_TYPE + " =? ";
        selection.append(q);
        for (int i = 0; i < types.length; ++i) {
            selection.append(" OR ");
            selection.append(q);
        }

        try {
            String[] cols = new String[]{"*"};
            // Matching rows come back newest first, ordered by tstamp descending.
            cursor = database.query(MESSAGE_TABLE_NAME, cols, selection.toString(), types, null, null, COLUMN_TIMESTAMP + " DESC", null);

            // Column positions are resolved once from the cursor's layout, and then reused for
            // every row in the loop.
            VoicemailColumnIndex columnIndex = new VoicemailColumnIndex(cursor);
            if (cursor.moveToFirst()) {
                do {
                    messages.add(columnIndex.getVoiceMail(cursor));
                } while (cursor.moveToNext());
            } // end if
            cursor.close();
        } catch (Exception e) {
            // When the table is missing it is created before returning; every failure returns an
            // empty list, including the one that triggered the creation.
            if (e.toString().contains("no such table")) {
                createMessageTableIfNotExists();
            } // end if
            return Collections.emptyList();
        } finally {
            if (cursor != null)
                cursor.close();
        } // end try
        return messages;
    } // end function

    public List<VoiceMail> getMessagesForDisplay() {
        // Rows relabelled "download_delete" by deleteMessage carry none of these three types, so
        // soft-deleted messages are left out of the display list.
        return getMessagesOfType("opened", "new", "fresh");
    } // end function
    //===========================================================================

    /**
     * get All messages in the database
     *
     * @return a list of all the messages
     */
    public List<VoiceMail> getMessages() {
        showMessageTable("getMessagesForDisplay");
        Cursor cursor = null;
        List<VoiceMail> messages = Lists.newArrayList();
        try {
            String[] cols = new String[]{"*"};
            // Returns every row newest first, whatever its type, so soft-deleted "download_delete"
            // rows are included.
            cursor = database.query(MESSAGE_TABLE_NAME, cols, null, null, null, null, COLUMN_TIMESTAMP + " DESC", null);

            VoicemailColumnIndex columnIndex = new VoicemailColumnIndex(cursor);
            if (cursor.moveToFirst()) {
                do {
                    messages.add(columnIndex.getVoiceMail(cursor));

                } while (cursor.moveToNext());
            } // end if
            cursor.close();
        } catch (Exception e) {
            // As in getMessagesOfType, a missing table is created, but this call still returns an
            // empty list.
            if (e.toString().contains("no such table")) {
                createMessageTableIfNotExists();
            } // end if
            return Collections.emptyList();
        } finally {
            if (cursor != null)
                cursor.close();
        } // end try
        return messages;
    } // end function

    //===========================================================================
    public void storeMessage(VoiceMail message, StorageIntent intent) {
        // This call sits outside the try, so a null intent throws NullPointerException to the
        // caller rather than being swallowed.
        intent.toString();
        String ERROR = "== MessageDB - @storeMessage " + message;
        try {
            // Every column except _id, android_uri and transcription is written; _id is assigned
            // by autoincrement on insert, and the other two keep whatever the row already holds.
            ContentValues values = new ContentValues();
            values.put(COLUMN_MESSAGE_TYPE, message.getMsgType());
            values.put(COLUMN_TIMESTAMP, message.getTimestamp());
            values.put(COLUMN_DURATION, message.getDuration());
            values.put(COLUMN_MSGID, message.getMsgId());
            values.put(COLUMN_FROM_PERSON, message.getName());
            values.put(COLUMN_FROM_PHONE, message.getNumber());
            values.put(COLUMN_AUDIO_FILENAME, message.getFilename());
            values.put(COLUMN_SERVER_URL, message.getUrl());
            values.put(COLUMN_SERVER_DELETE_TIMESTAMP, message.getServerDeleteTimeStamp());
            values.put(COLUMN_FILE_CREATED_TIMESTAMP, message.getFileSavedTimeStamp());
            values.put(COLUMN_DOWNLOAD_STARTED_TIMESTAMP, message.getFileDownloadingTimeStamp());
            values.put(COLUMN_ERROR, message.getError());
            // INSERT adds a row, and because msgID is unique, a duplicate msgID makes
            // SQLiteDatabase.insert fail and return -1 without raising an exception. UPDATE
            // rewrites the row whose msgID matches and changes nothing when no row matches.
            switch (intent) {
                case INSERT:
                    database.insert(MESSAGE_TABLE_NAME, null, values);
                    break;
                case UPDATE:
                    database.update(MESSAGE_TABLE_NAME, values, COLUMN_MSGID + "=?", new String[]{message.getMsgId()});
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including a NullPointerException for a null message, are printed and not
            // rethrown.
            e.printStackTrace();
        } // end try

    } // end function

    //===========================================================================
    public void storeMessage(VoiceMail message) {
        // Defaults to INSERT, so storing a msgID that already exists leaves the stored row
        // unchanged.
        storeMessage(message, StorageIntent.INSERT);
    } // end function
    //===========================================================================

    public synchronized void open() {
        // Opens the file in app-private mode, creating it if absent; synchronized keeps two
        // threads from reopening the same instance at once.
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        SettingsManager sm = new SettingsManager(context);
        // The schema status is kept through SettingsManager under group "group_status" and key
        // "message_db_status". The rebuild runs only while that value is absent or not "ver5", so
        // a column added to myColumns reaches existing installs only if this version string also
        // changes.
        String ret = sm.getSetting("group_status", "message_db_status");
        if (ret == null || !ret.equals("ver5")) {
            createMessageTableIfNotExists();
            // The flag is written even when the rebuild failed, because
            // createMessageTableIfNotExists swallows its errors.
            sm.putSetting("group_status", "message_db_status", "ver5");
        } // end if
    } // end function
    //   ===========================================================================

    public void open(Context _context) {
        // The context must be assigned first, because open() dereferences it to open the database
        // and read the settings.
        context = _context;
        open();
    } // end function

    //===========================================================================
    public void close() {
        // The null check covers an instance whose database was never opened; after closing, the
        // field still refers to the closed database.
        try {
            if (database != null) {
                database.close();
            } // end if
        } catch (Exception e) {
            e.printStackTrace();
        } // end try
    } // end function

    //===========================================================================
    private boolean deleteMessage(VoiceMail message) {
        // Soft delete: the row stays in the table with messageType "download_delete" and is
        // updated through its msgID. It returns true even when no row matched, and false only when
        // something throws here, for example when message is null.
        try {
            message.setMsgType("download_delete");
            storeMessage(message, StorageIntent.UPDATE);
            return true;
        } catch (Exception e) {
            return false;
        }
    } // end function

    //===========================================================================
    public boolean deleteMessageByMsgId(String msgId, boolean setNoMessage) {
        // Looks the record up first; an unknown msgId gives null, which deleteMessage turns into
        // false.
        VoiceMail msg = getMessageByMsgId(msgId);
        boolean result = deleteMessage(msg);
        return result;
    } // end function

    //===========================================================================
    public void deleteMessageByMsgId(String msgId) {
        String why = "deleteMessageByMsgId";
        showMessageTable(why);
        // Same lookup and soft delete as the boolean overload, with the outcome discarded.
        VoiceMail msg = getMessageByMsgId(msgId);
        deleteMessage(msg);
    } // end func

    //===========================================================================
    public VoiceMail getMessageByMsgId(String msgId) {
        Cursor cursor = null;
        try {
            String[] cols = new String[]{"*"};
            // The cursor opened here is closed on both paths. Returns null when no row
            // matches or on error.
            cursor = database.query(MESSAGE_TABLE_NAME, cols, COLUMN_MSGID + "==?", new String[]{msgId}, null, null, COLUMN_TIMESTAMP + " DESC", null);
            VoiceMail msg = null;
            VoicemailColumnIndex columnIndex = new VoicemailColumnIndex(cursor);
            // Only the first row is converted; because msgID is unique, at most one row can match.
            if (cursor.moveToFirst()) {
                msg = columnIndex.getVoiceMail(cursor);
            } // end if

            return msg;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    } // end function

    //===========================================================================
    public boolean messageExists(String msgId) {
        Cursor cursor = null;
        try {
            // Passing null as the column list selects all columns; the answer is true only when at
            // least one row has this msgID.
            cursor = database.query(MESSAGE_TABLE_NAME, null, "msgID = ?", new String[]{msgId}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Throwable t) {
            t.getMessage();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable t) {
                t.getMessage();
            } // end try
        } // end try
        // Reached when the query throws, so a failure reads the same as "not found".
        return false;
    } // end function
    //===========================================================================

    /**
     * a function that is used to dump all the data in the database to a user-readable stream on the phone
     *
     * @param context
     * @param fos
     */
    public void dumpToFile(Context context, FileOutputStream fos) {
        // Writes each row in showRecord's format followed by CRLF, ordered by _id. A write error
        // silently ends the dump, and the stream is left open, so the caller still owns it and
        // must close it.
        Cursor cursor = null;
        try {
            String[] cols = new String[]{"*"};
            cursor = database.query(MESSAGE_TABLE_NAME, cols, null, null, null, null, COLUMN_KEY_ID, null);
            if (cursor.moveToFirst()) {
                do {
                    String buf = showRecord(cursor);
                    fos.write(buf.getBytes());
                    fos.write("\r\n".getBytes());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        } // end try
    } // end function
    //===========================================================================

    /**
     * Delete the table from the database.
     */
    public void dropTable() {
        try {
            // A plain drop, without IF EXISTS, throws when the table is absent, and that is
            // swallowed. The "ver5" flag stays set, so open() does not rebuild the table; the "no
            // such table" branches of getMessagesOfType and getMessages recreate it instead.
            database.execSQL("drop table " + MESSAGE_TABLE_NAME);

        } catch (Exception e) {
            ;
        } // end try
    } // end function
    //===========================================================================

    public void putMsgType(String msgID, String msgType) {
        // Updates only the messageType of the row with this msgID; an unknown msgID changes
        // nothing.
        ContentValues values = new ContentValues(1);
        values.put(COLUMN_MESSAGE_TYPE, msgType);
        try {
            database.update(MESSAGE_TABLE_NAME, values, COLUMN_MSGID + "=?", new String[]{msgID});
            showMessageTable("Transcription");
        } catch (Exception e1) {
            e1.printStackTrace();
        } // end try
    } // end function
    //===========================================================================

    public void putTranscription(String msgID, String transcription_text, float confidence, Operation op) {
    } // end function
    //===========================================================================

    public void deleteOlder(long olderThan) {
        try {
            // The long is concatenated into the SQL as a decimal number, so olderThan = 1000
            // removes rows with tstamp 999 but keeps tstamp 1000. Rows with a null tstamp are kept
            // because NULL < 1000 is not true in SQL. This is a hard delete, unlike deleteMessage.
            database.delete(MESSAGE_TABLE_NAME, COLUMN_TIMESTAMP + " < " + olderThan, null);
        } catch (Exception e) {
        }
    } // end function
    //===========================================================================

    public void clearAll() {
        try {
            // Removes every row but keeps the table; with AUTOINCREMENT, SQLite keeps the counter
            // in sqlite_sequence, so new _id values keep rising.
            database.delete(MESSAGE_TABLE_NAME, null, null);
        } catch (Exception e) {
        } // end try
    } // end function

    /**
     * delete a message from the database using the id
     *
     * @param id a string representing the database id of the voicemail to delete
     */
    public void deleteMessageById(String id) {
        showMessageTable("deleteMessageById:before");
        try {
            // Hard delete by the autoincrement _id, not by msgID; "==" is SQLite's equality
            // operator, and the id string is bound as a parameter.
            database.delete(MESSAGE_TABLE_NAME, COLUMN_KEY_ID + " == ?", new String[]{id});
            showMessageTable("deleteMessageById:after");
        } catch (Exception e) {
        } // end try
    } // end function

    public Integer getMessageCount() {
        Integer result = 0;
        // Counts all rows whatever their type, including soft-deleted ones; there is no try here,
        // so a missing table throws to the caller.
        Cursor cursor = database.rawQuery("select count(*) from " + MESSAGE_TABLE_NAME, null);
        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        } //end if
        return result;
    } //end function

    /**
     * Selects the INSERT or UPDATE branch in storeMessage.
     */
    public enum StorageIntent {INSERT, UPDATE}

    public enum Operation {UPDATE, INSERT, EITHER}

    /**
     * Caches the positions of the table's columns in one cursor, so that getVoiceMail can read
     * each row without looking names up again.
     */
    public class VoicemailColumnIndex {
        public int id_index;
        public int msgType_index;
        public int timestamp_index;
        public int duration_index;
        public int msgId_index;
        public int fromPerson_index;
        public int fromPhone_index;
        public int uri_index;
        public int filename_index;
        public int url_index;
        public int server_delete_index;
        public int file_create_index;
        public int file_download_time_index;
        public int error_index;

        /**
         * Leaves every index at 0 until retrieveColumnIndices or the setters fill them in.
         */
        public VoicemailColumnIndex() {
        }

        public VoicemailColumnIndex(Cursor cursor) {
            retrieveColumnIndices(cursor);
        }

        /**
         * getColumnIndex yields -1 for a column the cursor lacks, and reading at -1 later throws.
         * The indices suit only cursors with the same column layout; every query here selects "*".
         */
        public void retrieveColumnIndices(Cursor cursor) {
            this.id_index = cursor.getColumnIndex(COLUMN_KEY_ID);
            this.msgType_index = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
            this.timestamp_index = cursor.getColumnIndex(COLUMN_TIMESTAMP);
            this.duration_index = cursor.getColumnIndex(COLUMN_DURATION);
            this.msgId_index = cursor.getColumnIndex(COLUMN_MSGID);
            this.fromPerson_index = cursor.getColumnIndex(COLUMN_FROM_PERSON);
            this.fromPhone_index = cursor.getColumnIndex(COLUMN_FROM_PHONE);
            this.filename_index = cursor.getColumnIndex(COLUMN_AUDIO_FILENAME);
            this.url_index = cursor.getColumnIndex(COLUMN_SERVER_URL);
            this.server_delete_index = cursor.getColumnIndex(COLUMN_SERVER_DELETE_TIMESTAMP);
            this.file_create_index = cursor.getColumnIndex(COLUMN_FILE_CREATED_TIMESTAMP);
            this.file_download_time_index = cursor.getColumnIndex(COLUMN_DOWNLOAD_STARTED_TIMESTAMP);
            this.error_index = cursor.getColumnIndex(COLUMN_ERROR);
        }

        /**
         * Reads whichever row the cursor is on, so the caller must position it first with
         * moveToFirst or moveToNext; duration is read with getInt even though its column is
         * declared long.
         */
        public VoiceMail getVoiceMail(Cursor cursor) {
            VoiceMail vm = new VoiceMail();
            vm.setId(cursor.getInt(this.id_index));
            vm.setMsgType(cursor.getString(this.msgType_index));
            vm.setTimestamp(cursor.getLong(this.timestamp_index));
            vm.setDuration(cursor.getInt(this.duration_index));
            vm.setMsgId(cursor.getString(this.msgId_index));
            vm.setName(cursor.getString(this.fromPerson_index));
            vm.setNumber(cursor.getString(this.fromPhone_index));
            vm.setFilename(cursor.getString(this.filename_index));
            vm.setUrl(cursor.getString(this.url_index));
            vm.setServerDeleteTimeStamp(cursor.getLong(this.server_delete_index));
            vm.setFileSavedTimeStamp(cursor.getLong(this.file_create_index));
            vm.setFileDownloadingTimeStamp(cursor.getLong(this.file_download_time_index));
            vm.setError(cursor.getString(this.error_index));
            return vm;
        }

        public int getId_index() {
            return id_index;
        }

        public void setId_index(int id_index) {
            this.id_index = id_index;
        }

        public int getMsgType_index() {
            return msgType_index;
        }

        public void setMsgType_index(int msgType_index) {
            this.msgType_index = msgType_index;
        }

        public int getTimestamp_index() {
            return timestamp_index;
        }

        public void setTimestamp_index(int timestamp_index) {
            this.timestamp_index = timestamp_index;
        }

        public int getDuration_index() {
            return duration_index;
        }

        public void setDuration_index(int duration_index) {
            this.duration_index = duration_index;
        }

        public int getMsgId_index() {
            return msgId_index;
        }

        public void setMsgId_index(int msgId_index) {
            this.msgId_index = msgId_index;
        }

        public int getFromPerson_index() {
            return fromPerson_index;
        }

        public void setFromPerson_index(int fromPerson_index) {
            this.fromPerson_index = fromPerson_index;
        }

        public int getFromPhone_index() {
            return fromPhone_index;
        }

        public void setFromPhone_index(int fromPhone_index) {
            this.fromPhone_index = fromPhone_index;
        }

        public int getUri_index() {
            return uri_index;
        }

        public void setUri_index(int uri_index) {
            this.uri_index = uri_index;
        }

        public int getFilename_index() {
            return filename_index;
        }

        public void setFilename_index(int filename_index) {
            this.filename_index = filename_index;
        }

        public int getUrl_index() {
            return url_index;
        }

        public void setUrl_index(int url_index) {
            this.url_index = url_index;
        }

        public int getServer_delete_index() {
            return server_delete_index;
        }

        public void setServer_delete_index(int server_delete_index) {
            this.server_delete_index = server_delete_index;
        }

        public int getFile_create_index() {
            return file_create_index;
        }

        public void setFile_create_index(int file_create_index) {
            this.file_create_index = file_create_index;
        }

        public int getFile_download_time_index() {
            return file_download_time_index;
        }

        public void setFile_download_time_index(int file_download_time_index) {
            this.file_download_time_index = file_download_time_index;
        }
    }
} // end class
