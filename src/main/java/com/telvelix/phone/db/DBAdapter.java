package com.telvelix.phone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.setup.database.Table_User;

/**
 * The app's SQLite database: SMS/MMS messages, blocked contacts, the cached user/token row and the
 * SIP accounts. DBProvider serves it to the rest of the app through SipMessage / SipProfile URIs.
 */
public class DBAdapter {

    public static final String DATABASE_NAME = "com.telvelix.phone.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing installs instead of onCreate.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String BLOCKED_CONTACTS_TABLE_NAME = "blockedcontacts";
    public static final String ACCOUNTS_TABLE_NAME = "accounts";

    static final String TABLE_MESSAGES_CREATE = "CREATE TABLE IF NOT EXISTS " + SipMessage.MESSAGES_TABLE_NAME + " ("
            + SipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SipMessage.FIELD_FROM + " TEXT,"
            + SipMessage.FIELD_TO + " TEXT,"
            + SipMessage.FIELD_CONTACT + " TEXT,"
            + SipMessage.FIELD_BODY + " TEXT,"
            + SipMessage.FIELD_MIME_TYPE + " TEXT,"
            + SipMessage.FIELD_TYPE + " INTEGER,"
            + SipMessage.FIELD_DATE + " INTEGER,"
            + SipMessage.FIELD_STATUS + " INTEGER,"
            + SipMessage.FIELD_READ + " BOOLEAN,"
            + SipMessage.FIELD_FROM_FULL + " TEXT,"
            + SipMessage.FIELD_ATTACHMENT + " TEXT,"
            + SipMessage.FIELD_ATTACHMENT_LOCAL + " TEXT,"
            + SipMessage.FIELD_GROUP_ID + " TEXT,"
            + SipMessage.FIELD_GLOBAL_ID + " TEXT"
            + ");";

    static final String TABLE_BLOCKED_CONTACTS_CREATE = "CREATE TABLE IF NOT EXISTS " + BLOCKED_CONTACTS_TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "display_name TEXT,"
            + "data1 TEXT,"
            + "server_format TEXT"
            + ");";

    /**
     * The key column is "id". DBProvider's ACCOUNTS_ID and MESSAGES_ID URIs filter on "id=?", not
     * "_id".
     */
    static final String TABLE_ACCOUNTS_CREATE = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE_NAME + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "active INTEGER,"
            + "display_name TEXT,"
            + "acc_id TEXT,"
            + "reg_uri TEXT,"
            + "proxy TEXT,"
            + "realm TEXT,"
            + "username TEXT,"
            + "data TEXT,"
            + "scheme TEXT,"
            + "datatype INTEGER,"
            + "transport INTEGER"
            + ");";

    /**
     * SQLiteOpenHelper opens the file on the first getReadableDatabase/getWritableDatabase call.
     * onCreate runs only when the file does not exist yet.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_MESSAGES_CREATE);
            db.execSQL(TABLE_BLOCKED_CONTACTS_CREATE);
            db.execSQL(TABLE_ACCOUNTS_CREATE);
            Table_User.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Table_User upgrades its own table before the shared tables are recreated.
            Table_User.onUpgrade(db, oldVersion, newVersion);
            // Only recreates tables that are missing. CREATE TABLE IF NOT EXISTS leaves existing
            // tables, their rows and their columns unchanged.
            onCreate(db);
        }
    }
}
