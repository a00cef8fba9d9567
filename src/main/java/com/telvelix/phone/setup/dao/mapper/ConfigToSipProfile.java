/*
 * Copies a SIP configuration into the app's stored SIP account and writes it through the content
 * resolver. It reuses the first profile from SipProfile.getAllProfiles, or a new SipProfile when
 * the list is empty, and fills its fields from the configuration. It then updates the row by id
 * when the profile's id is not -1, and inserts a new row otherwise. The same profile object is
 * returned in both cases.
 */
package com.telvelix.phone.setup.dao.mapper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.api.SipProfile;
import com.telvelix.phone.api.SipUri;
import com.telvelix.phone.utils.Log;

import java.util.ArrayList;

public class ConfigToSipProfile
{

	public static SipProfile convertAndSave(Context context, SipConfig configuration)
	{
		
		SipProfile profile;
		final ArrayList<SipProfile> profileList = SipProfile.getAllProfiles(context, false);
		
		if (!profileList.isEmpty())
		{
			profile = profileList.get(0);
		}
		else
		{
			Log.i("Generating a new SIP Profile.");
			profile = new SipProfile();
		}
		
		final boolean accountExistsInDb = (profile.id != -1);
		
		Log.i("accountExistsInDb --->" + accountExistsInDb);
		
		// With a null configuration the fields keep their old values, and the profile is still
		// written below.
		if (configuration != null)
		{
			profile.display_name = configuration.getAccountName();
			// For username u and server s this gives "<sip:u@s>", with u passed through
			// SipUri.encodeUser; the registrar and the only proxy are both "sip:s".
			profile.acc_id = "<sip:" + SipUri.encodeUser(configuration.getUsername()) + "@" + configuration.getServer() + ">";
			profile.reg_uri = "sip:" + configuration.getServer();
			profile.proxies = new String[] { profile.reg_uri };
			profile.realm = "*";
			profile.username = configuration.getUsername();
			profile.data = configuration.getPassword();
			profile.scheme = "Digest";
			profile.datatype = 0;
			profile.transport = 1;
		}
		else
			Log.i("Error importing user data.");
		
		if (accountExistsInDb)
		{
			Log.i("Account already exists in database, UPDATE it.");

			// Update
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, profile.id), profile.getDbContentValues(), null, null);
		}
		else 
		{
			Log.i("Account does not exist in database, INSERT it.");
		
			// Insert
			Log.i("ACCOUNT_URI: " + SipProfile.ACCOUNT_URI.toString());
			
			ContentValues vals = profile.getDbContentValues();
			
			if (vals == null)
				Log.i("Content Values is null!");
			else
				Log.i("got the values, set size: " + vals.size());
			
			
			Uri rowUri = null;
			// Exceptions from insert are swallowed, so a null rowUri is the only sign of failure;
			// profile.id is not updated from the returned uri.
			try 
			{
				rowUri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, profile.getDbContentValues());
			}
			catch (Exception ex)
			{
				
			}
			
			if (rowUri != null)
				Log.i(String.format("Successful insert; uri is: %s", rowUri.toString()));
			else
				Log.i("uri is null, assume insert failed.");
		}
		
		return profile;
	}

	
}
