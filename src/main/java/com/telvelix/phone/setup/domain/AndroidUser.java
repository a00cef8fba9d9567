/*
 * Guesses the device owner's email and first and last names when an AndroidUser is built, storing
 * them in public fields that the getters return. The constructor scans device accounts, collecting
 * names that look like email addresses and trying to split the other names into first and last
 * names. It then queries contact email rows for those addresses and finally falls back to the
 * user's profile data. Each later source is consulted only while a name is still null, and
 * setNamesFromDisplayName does all splitting and email filtering.
 */
package com.telvelix.phone.setup.domain;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.telvelix.phone.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AndroidUser
{
    /**
     * Filled with every account name matching the email pattern; these become the selection
     * arguments of the contact query.
     */
    public List<String> accountEmails = new ArrayList<String>();
    /**
     * Selection for the contacts email query; the constructor appends one " or data1 = ?" for each
     * email-shaped account.
     */
    public String whereEmailClause = "data1 = ?";
    public String firstName = null;
    public String lastName = null;
    public String email = null;
    
    @SuppressLint("NewApi")
	public AndroidUser(Context context)
    {
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

        boolean isGmail = false;

		AccountManager am = AccountManager.get(context);
		// Accounts are visited in AccountManager order, so email ends up as the first Google
		// account's name, or as the last email-shaped name if no Google account appears.
		for(Account account : am.getAccounts()) {
			if(emailPattern.matcher(account.name).matches()) {
                accountEmails.add(account.name);
                whereEmailClause += " or data1 = ?";
				// Keep the latest email until a Google account has been seen
				if(!isGmail) {
					isGmail = account.type.equals("com.google");
					email = account.name;
				}
			} else if(firstName == null || lastName == null) {
                // hey, we've got an account, let's see if it has a name
                setNamesFromDisplayName(account.name);
            }
		}

        List<String> emails = accountEmails;
        String[] args = emails.toArray(new String[emails.size()]);

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, whereEmailClause,
                args, null);

        // Every matching row is logged, but a row's display name is used only while a name is
        // still missing.
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.i(String.format("Found matching contact by email, name => %s", name));

            if(firstName == null || lastName == null) {
                setNamesFromDisplayName(name);
            }
        }
        
        // Last resort: the first row of the user's own profile data supplies a display name.
        if(firstName == null || lastName == null) {
            Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                    ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            Cursor profile = context.getContentResolver().query(dataUri,
                    new String[] { "display_name" }, null, null, null);
            try {
                if(profile != null && profile.moveToFirst()) {
                    Log.i("Profile has contents...");
                    String name = profile.getString(profile.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    setNamesFromDisplayName(name);
                }
            } finally {
                if (profile != null) {
                    profile.close();
                }
            }
        }
    }

    /**
     * Splits on runs of whitespace and uses the first token as firstName and the last as lastName,
     * dropping the middle tokens, e.g. "Ana Maria Lopez" gives Ana and Lopez. A single token sets
     * only firstName, tokens matching the email pattern are refused, and each call may overwrite
     * names set by an earlier call.
     */
    private void setNamesFromDisplayName(String displayName)
    {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

        // Null or empty names leave both fields untouched.
        if (TextUtils.isEmpty(displayName)) {
            return;
        }
        try {
            String[] displayNameSplit = displayName.split("\\s+");
            if (displayNameSplit.length > 0) {
                if (displayNameSplit.length == 1) {
                    // Take this as a first name...
                    if (!emailPattern.matcher(displayNameSplit[0]).matches()) {
                        firstName = displayNameSplit[0];
                        Log.i(String.format("Found first name: %s", firstName));
                    } else {
                        Log.w(String.format("firstName %s looks like an email address. Refuse to set.", displayNameSplit[0]));
                    }
					return;
                }
                if (!emailPattern.matcher(displayNameSplit[0]).matches()) {
                    firstName = displayNameSplit[0];
                    Log.i(String.format("Found first name: %s", firstName));
                } else {
                    Log.w(String.format("firstName %s looks like an email address. Refuse to set.", displayNameSplit[0]));
                }
                Log.i(String.format("Found first name: %s", firstName));
                // Always true here, because the one-token case has already returned.
                if (displayNameSplit.length > 1) {
                    if (!emailPattern.matcher(displayNameSplit[displayNameSplit.length - 1]).matches()) {
                        lastName = displayNameSplit[displayNameSplit.length - 1];
                        Log.i(String.format("Found last name: %s", lastName));
                    } else {
                        Log.w(String.format("lastName %s looks like an email address. Refuse to set.", displayNameSplit[displayNameSplit.length - 1]));
                    }
                }
            }
        } catch (Exception e) {
            // Names that cannot be parsed are ignored
        }
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
