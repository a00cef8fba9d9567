package com.telvelix.phone.models;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.model.Country;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Who is behind a phone number or SIP address: the matching contact from the phone's address book, or
 * just the number when there is none. Lookups are cached until resetCache.
 */
public class CallerInfo {
    /**
     * Keyed by the normalised number. Results without a matching contact are cached as well, so a
     * contact added later is found only after resetCache.
     */
    private static final Map<String, CallerInfo> cache = new HashMap<>();

    public String name;
    public String phoneNumber;
    public boolean contactExists;
    public Uri contactContentUri;
    public Uri photoUri;
    public long personId;
    public String phoneLabel;
    public String numberLabel;

    /**
     * Finds the contact for a number or SIP address (e.g. "\"Ann\" <sip:+15550100@host>"); the
     * number is read in the given country's numbering. Never null: without a contact, only
     * phoneNumber is set.
     */
    public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri, Country country) {
        String number = PhoneNumberFormatter.convertSipAddressToPhoneNumber(sipUri);
        if (number.startsWith("sip:")) number = number.substring(4);
        if (country != null) number = PhoneNumberFormatter.formatForSip(number, country);

        // The lock is not held during lookUp. Two threads can look up the same number at once, and
        // the later put wins.
        synchronized (cache) {
            CallerInfo cached = cache.get(number);
            if (cached != null) return cached;
        }
        CallerInfo info = lookUp(context, number);
        synchronized (cache) {
            cache.put(number, info);
        }
        return info;
    }

    public static void resetCache(Context context) {
        synchronized (cache) {
            cache.clear();
        }
    }

    private static CallerInfo lookUp(Context context, String number) {
        CallerInfo info = new CallerInfo();
        info.phoneNumber = number;
        // An empty number or missing READ_CONTACTS permission gives a number-only result, and that
        // result is cached too. Granting the permission later needs resetCache to take effect.
        if (TextUtils.isEmpty(number) || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return info;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL,
                ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor c = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                info.personId = c.getLong(0);
                info.name = c.getString(1);
                int type = c.getInt(2);
                info.numberLabel = c.getString(3);
                // getTypeLabel uses numberLabel only when the type is custom.
                info.phoneLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, info.numberLabel).toString();
                String photo = c.getString(4);
                info.photoUri = photo != null ? Uri.parse(photo) : null;
                info.contactContentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, info.personId);
                // Set last, so it is true only when every field above was read. A failure part way
                // leaves contactExists false.
                info.contactExists = true;
            }
        } catch (RuntimeException e) {
            Log.w("CallerInfo", "Contact lookup failed for " + number, e);
        }
        return info;
    }
}
