/*
 * Serves a one-row user cursor built on demand from the auth token storage and the cached account
 * info, shaped like the table that UserDao reads. It keeps no table of its own. query assembles
 * the row on each call, insert and delete report success without storing or removing anything, and
 * update throws. The row's columns follow UserDao.allColumns, so UserDao.cursorToUser can read it,
 * with "1" in both flags mapping to true.
 */
package com.telvelix.phone.setup.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import java.util.Date;

public class UserContentProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.telvelix.phone.provider";
	public static final String USER_TABLE = "USER_TABLE";  
	
	public static final int userTable = 10;
	
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		// Maps the USER_TABLE path under this authority to code 10.
		uriMatcher.addURI(AUTHORITY, USER_TABLE, userTable);
	}
 
	
	public UserContentProvider()
	{
		super();
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 1;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Returns the given uri with id 1 appended, without storing the values.
		return ContentUris.withAppendedId(uri, 1);
	}

	@Override
	public boolean onCreate()
	{
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// query ignores its uri, projection, selection and sort arguments and returns a single
		// row.
		final String TOKEN = "token",
					REFRESH_TOKEN = "refresh_token",
					EXPIRES_IN = "expires_in",
					TIME_CREATED = "time_created",
					TIME_UPDATED = "time_updated",
					IS_VIRAL_DONE = "is_viral_done",
					IS_SIP_REGISTERED = "is_sip_registered",
					_ID = "_id",
					EXTERNAL_ID = "external_id";
		
		String[] userTableColumns = {_ID, EXTERNAL_ID, TOKEN, REFRESH_TOKEN, EXPIRES_IN, TIME_CREATED, TIME_UPDATED, IS_VIRAL_DONE, IS_SIP_REGISTERED};
		MatrixCursor mCursor = new MatrixCursor(userTableColumns);
		
		Log.i("Attempting query on legacy db; creating cursor row.");
		
		Log.i("Attempting to get token storage.");
		SharedPreferencesAuthTokenStorage p = new SharedPreferencesAuthTokenStorage(this.getContext());
		
			String accessToken, refreshToken = "", email;
			
			// Missing tokens become empty strings, and only their lengths are logged.
			accessToken = p.getAccessToken() != null ? p.getAccessToken() : "";
			Log.i(String.format("Got accessToken (length %d)", accessToken.length()));
			
			refreshToken = p.getRefreshToken() != null ? p.getRefreshToken() : "";
			Log.i(String.format("Got refreshToken (length %d)", refreshToken.length()));
		
			AccountInfo info = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
			// Requires account info in DataStore; if the entry is null, this call throws.
			email = info.getEmail();
			Log.i(String.format("Got email as => %s", email));
			
		
		
			Log.i("Attempting add row to cursor");
			// Values follow the userTableColumns order; expires_in is fixed at 604800, and both
			// time fields hold Date.toString() of the current time.
			mCursor.addRow(new Object[] {0L, email, accessToken, refreshToken, 604800L, new Date().toString(), new Date().toString(), "1", "1"});
		
			Log.i("Returning cursor.");
			
			return mCursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("Update operation not allowed.");
	}
}
