/*
 * Defines the user cache table's name, its column names and its SQLite schema. onCreate creates
 * the table only if it is absent. onUpgrade drops it and recreates it empty, so any version change
 * discards the cached user. UserDao and UserContentProvider use the same column names and order.
 */
package com.telvelix.phone.setup.database;

import android.database.sqlite.SQLiteDatabase;

public class Table_User
{
	public static final String TABLE_NAME = "user";
	
	public static final String ID = "_id",
						EXTERNAL_ID = "external_id",
						TOKEN = "token",
						REFRESH_TOKEN = "refresh_token",
						EXPIRES_IN = "expires_in",
						TIME_CREATED = "time_created",
						TIME_UPDATED = "time_updated",
						IS_VIRAL_DONE = "is_viral_done",
						IS_SIP_REGISTERED = "is_sip_registered";
	
	/**
	 * external_id and token are UNIQUE, and _id, as INTEGER PRIMARY KEY, is the SQLite row id.
	 */
	public static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS user("
							+ ID + " INTEGER PRIMARY KEY,"
							+ EXTERNAL_ID + " TEXT UNIQUE,"
							+ TOKEN + " TEXT UNIQUE,"
							+ REFRESH_TOKEN + " TEXT,"
							+ EXPIRES_IN + " INTEGER,"
							+ TIME_CREATED + " TEXT,"
							+ TIME_UPDATED + " TEXT,"
							+ IS_VIRAL_DONE + " TEXT,"
    						+ IS_SIP_REGISTERED + " TEXT)";
	
	
 
	public static void onCreate(SQLiteDatabase database) 
	{
		database.execSQL(CREATE_USER_TABLE);
	}
 
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, 
			int newVersion) {

		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

}
