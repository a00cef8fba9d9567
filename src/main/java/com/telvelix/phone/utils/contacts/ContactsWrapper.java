package com.telvelix.phone.utils.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelix.phone.R;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.io.InputStream;

/**
 * Reads the device contacts: every phone number with its contact's name, one row per number,
 * sorted by name; number lookups; and contact photos.
 */
public class ContactsWrapper {

    /**
     * bindContactPhoneView and ContactsAutocompleteAdapter look these columns up by name; a column
     * dropped here is not found there.
     */
    public static final String[] PHONES_PROJECTION = {
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL,
            Phone.PHOTO_ID,
            Phone.LOOKUP_KEY
    };

    /**
     * Sorted by the device language's collation, so accented names sort with their base letters.
     */
    private static final String SORT_ORDER = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    private static ContactsWrapper instance;

    /**
     * Holds no state; the singleton only saves allocations.
     */
    public static synchronized ContactsWrapper getInstance() {
        if (instance == null) {
            instance = new ContactsWrapper();
        }
        return instance;
    }

    /** All phone numbers of all contacts, sorted by contact name. */
    public Cursor getContactsPhones(Context ctxt) {
        // One row per number, so a contact with three numbers gives three rows; rows without a
        // number are left out.
        return ctxt.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION,
                Phone.NUMBER + " IS NOT NULL", null, SORT_ORDER);
    }

    /** The phone rows whose number (or name) matches the given text. */
    public Cursor getFilteredContactsPhones(Context ctxt, String filter) {
        // Uri.encode keeps typed spaces or slashes inside one path segment; the filter uri matches
        // on name or number.
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        return ctxt.getContentResolver().query(uri, PHONES_PROJECTION, null, null, SORT_ORDER);
    }

    /** The column the alphabetical index of a contacts list is built on (the name). */
    public int getContactIndexableColumnIndex(Cursor c) {
        return c.getColumnIndex(Phone.DISPLAY_NAME);
    }

    /**
     * Fills a contact_phone_list_item row from a getContactsPhones row; the row's tag is the number.
     */
    public void bindContactPhoneView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
        String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));

        TextView nameView = view.findViewById(R.id.contact_name);
        TextView numberView = view.findViewById(R.id.subject);
        TextView typeView = view.findViewById(R.id.phone_type_field);
        ImageView photoView = view.findViewById(R.id.quick_contact_photo);

        // Each view is optional, so row layouts without one of these ids still bind.
        if (nameView != null) nameView.setText(name);
        // Only the display text is formatted; the tag below keeps the number as stored.
        if (numberView != null) numberView.setText(PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry()));
        if (typeView != null) typeView.setText(Phone.getTypeLabel(context.getResources(), type, label));
        if (photoView != null) {
            long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
            // A thumbnail is decoded on every bind, on the calling thread.
            Bitmap photo = getContactPhoto(context,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), false, R.drawable.contact_default);
            photoView.setImageBitmap(photo);
        }
        view.setTag(number);
    }

    /** The caller info (name, photo uri, ...) of a number. */
    public CallerInfo findCallerInfo(Context ctxt, String number) {
        return CallerInfo.getCallerInfoFromSipUri(ctxt, number, CallsUtils.getCountry());
    }

    /**
     * The photo of a contact (its content uri), the default picture when it has none, or null
     * when there is neither.
     */
    public Bitmap getContactPhoto(Context ctxt, Uri uri, boolean hiRes, Integer defaultResource) {
        Bitmap bitmap = null;
        if (uri != null) {
            // try-with-resources closes the stream; any failure falls through to the default
            // picture.
            try (InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(ctxt.getContentResolver(), uri, hiRes)) {
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // With a null defaultResource, a contact without a photo gives null.
        if (bitmap == null && defaultResource != null) {
            bitmap = BitmapFactory.decodeResource(ctxt.getResources(), defaultResource);
        }
        return bitmap;
    }
}
