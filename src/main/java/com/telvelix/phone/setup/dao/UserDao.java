/*
 * Caches the signed-in user's token record in a local SQLite table, which this class keeps to at
 * most one row. The public entry points getUser, getAccessToken and saveUser each call open(), do
 * their work through the private getOne or save, then call close(). Those private helpers assume
 * the shared database field is already set. save empties the table before inserting, so each write
 * replaces the previous user. getOne rewrites a user whose token is near expiry with the token
 * "STALE" before returning it, and cursorToUser maps rows by column position in allColumns order.
 */
package com.telvelix.phone.setup.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.setup.database.Table_User;
import com.telvelix.phone.setup.domain.User;
import com.telvelix.phone.utils.DateUtil;
import com.telvelix.phone.utils.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Writes user to database for long term caching
 * 
 * open() - open db (can throw SQLException)
 * close() - close db
 */
public class UserDao
{
	public Context context;
	public SQLiteDatabase database;
	public DBAdapter.DatabaseHelper db;
	
	/**
	 * hasStaleToken compares this against the hour difference from DateUtil.getDateDiff; a result
	 * of 24 or less counts as stale.
	 */
	public final Integer REFRESH_THRESHOLD = 24; // How close to stale we are (in hours)
												  // before we issue a refresh token
	
	public UserDao(Context context) 
	{
		this.context = context;
		this.db = new DBAdapter.DatabaseHelper(context);
	}
	
	 // Database fields
	public String[] allColumns = {
			Table_User.ID, 
			Table_User.EXTERNAL_ID,
			Table_User.TOKEN,
			Table_User.REFRESH_TOKEN,
			Table_User.EXPIRES_IN,
			Table_User.TIME_CREATED,
			Table_User.TIME_UPDATED,
			Table_User.IS_VIRAL_DONE,
			Table_User.IS_SIP_REGISTERED
		};
	
	
	/**
	 * Reads columns by index, so the cursor must follow the allColumns order, as
	 * UserContentProvider's cursor does. The two flags are true only for the text "true", which
	 * save writes, or "1"; any other value, including null, gives false.
	 */
	public static User cursorToUser(Cursor cursor) 
	{
		if(cursor == null)
			return null;
		
		Boolean is_viral_done = "true".equals(cursor.getString(7)) || "1".equals(cursor.getString(7));
		Boolean is_sip_registered = "true".equals(cursor.getString(8)) || "1".equals(cursor.getString(8));
		return new User()
			.setId(cursor.getLong(0))
			.setExternalId(cursor.getString(1))
			.setToken(cursor.getString(2))
			.setRefreshToken(cursor.getString(3))
			.setExpiresIn(cursor.getLong(4))
			.setTimeCreated(cursor.getString(5))
			.setTimeUpdated(cursor.getString(6))
			.setViralDone(is_viral_done)
			.setSipRegistered(is_sip_registered);
	}

	
	private User getOne()
	{
		Cursor mCursor = database.query(Table_User.TABLE_NAME, allColumns, null,
                null, null, null, null);
       
		User user = null;
		if (mCursor.moveToFirst()) 
        {
        	user = cursorToUser(mCursor);
        	
           	// The rewrite goes through save, which works here only because the caller has already
           	// opened database.
           	if(hasStaleToken(user))
        	{
        		//Gah! A stale token is found.  Clean it up!
        		user.setToken("STALE");
        		save(user);
        	}
        }
        else 
        {
        	Log.i("Couldn't find a user.");
        }
		
		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
		
		return user;
	}
	
	
	private User save(User user)
	{
		long insertId;
		
		// Deleting every row first leaves one user in the table, so getOne's first row is the
		// latest save.
		truncate();
		
		ContentValues values = new ContentValues();
		
		values.put(Table_User.ID, user.getId());
		values.put(Table_User.EXTERNAL_ID, user.getExternalId());
		values.put(Table_User.TOKEN, user.getToken());
		values.put(Table_User.REFRESH_TOKEN, user.getRefreshToken());
		values.put(Table_User.EXPIRES_IN, user.getExpiresIn());
		values.put(Table_User.TIME_CREATED, user.getTimeCreated());
		values.put(Table_User.TIME_UPDATED, user.getTimeUpdated());
		values.put(Table_User.IS_VIRAL_DONE, Boolean.toString(user.isViralDone()));
		values.put(Table_User.IS_SIP_REGISTERED, Boolean.toString(user.isSipRegistered()));
		
		// insert returns -1 on failure, and the query below then finds no row, so null is
		// returned. Because _id is INTEGER PRIMARY KEY, a successful insert's row id equals the
		// stored _id.
		insertId = database.insert(Table_User.TABLE_NAME, null, values);
		
		Log.i("--------insertId = " + insertId);
        
        Cursor mCursor = database.query(Table_User.TABLE_NAME, allColumns, Table_User.ID + " = " + insertId, 
        		null, null, null, null);
        
        User newUser = null;
        if (mCursor.moveToFirst()) 
        {
        	newUser = cursorToUser(mCursor);
        }
		
        if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
        
        return newUser;		
	}
	
	
	public void close() 
	{
		db.close();
	}
	
	
	public void expireRefreshToken() 
	{
		// getUser opens and closes the database itself, and may already have saved the token as
		// STALE if it was near expiry.
		final User user = this.getUser();

		if (user != null)
		{
			Log.w(String.format("Expiring token for user %s",user.getExternalId()));
			//Make it stale
			user.setToken("STALE");
			user.setExpiresIn(0L);
			user.setRefreshToken("1234567890"); //Force a stale refresh token
			
			try 
			{
				// A failure here is logged rather than thrown, so callers cannot tell whether the
				// expiry was stored.
				this.saveUser(user);
			}
			catch (Throwable t)
			{
				Log.e("Error when saving user",t);
			}
		}
		else
		{
			Log.w("User not found when trying to expire token.");
		}
	}
	
	
	public void expireToken() 
	{
		final User user = this.getUser();

		if (user != null)
		{
			Log.w(String.format("Expiring token for user %s",user.getExternalId()));
			//Make it stale
			user.setToken("STALE");
			user.setExpiresIn(0L);
			
			try 
			{
				this.saveUser(user);
			}
			catch (Throwable t)
			{
				Log.e("Error when saving user",t);
			}
		}
		else
		{
			Log.w("User not found when trying to expire token.");
		}
	}
	
	
	public String getAccessToken()
	{
		open();
		
		User user = this.getOne();
		
		close(); 

		// An empty string, not null, signals that no user row exists.
		return user == null ? "" : user.getToken();
	}
	
	
	/**
	 * Return the logged in user from the database.
	 */
	public User getUser() 
	{
		open();
		
		User user = this.getOne();
		
		close(); 

		return user;
	}
	
	
	public Boolean hasStaleToken(User user)
	{
		//A token is stale if we are within the REFRESH_THRESHOLD time of expiration.
		Date timeUpdated = new Date();
		
		try {
			//Take what we pulled from the database, it should often be the same, but not always.
			timeUpdated = DateUtil.parseDate(user.getTimeUpdated());
		} catch (Exception e) {
			//Don't really do anything here, the current date is fine.
		}
		
		// Expiry is timeUpdated advanced by expiresIn through DateUtil.addTime; after expireToken
		// sets expiresIn to 0, expiry equals the update time.
		Date expires = DateUtil.addTime(timeUpdated, user.getExpiresIn());
		Date now = new Date(System.currentTimeMillis());
		
		Long diff = DateUtil.getDateDiff(now, expires, TimeUnit.HOURS);
		
		return diff <= REFRESH_THRESHOLD;	
	}

	
	public void open() throws SQLException 
	{
		database = db.getWritableDatabase();
	}
	
	
	public User saveUser(User user) 
	{
		open();
		
		User newUser = this.save(user);
		
		close();
		
		return newUser;
	}


	public void truncate()
	{
		Log.i("Truncating user table.");
		
		if (database != null)
			database.delete(Table_User.TABLE_NAME, null, null);
		else 
			Log.i("database is null.");
	}
}
