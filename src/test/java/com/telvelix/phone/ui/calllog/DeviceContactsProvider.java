package com.telvelix.phone.ui.calllog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's contacts for the tests: an in-memory ContactsContract provider serving the phone
 * rows (Phone.CONTENT_URI and its filter), number lookups and (absent) photos.
 */
public class DeviceContactsProvider extends ContentProvider {

    /**
     * Rows are kept in insertion order as contact id, name, number, type; query sorts its own
     * copy.
     */
    static final List<Object[]> PHONES = new ArrayList<>(); // contact id, name, number, type

    static void add(long contactId, String name, String number, int type) {
        PHONES.add(new Object[]{contactId, name, number, type});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static Object column(Object[] row, int index, String column) {
        switch (column) {
            // The index is the row's place in the name-sorted list before filtering, so a filtered
            // row keeps the id it has in the full list. With Ann, Bob, Bob and Carl, Carl's id is
            // 4.
            case Phone._ID: return index + 1;
            case Phone.CONTACT_ID: return row[0];
            case Phone.DISPLAY_NAME: return row[1];
            case Phone.NUMBER: return row[2];
            case Phone.TYPE: return row[3];
            // Derived from the contact id, so all numbers of one contact share one key.
            case Phone.LOOKUP_KEY: return "lookup" + row[0];
            default: return null;
        }
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        // Contact and photo URIs get an empty cursor. With no projection, its only column is
        // data15.
        if (path.startsWith("/contacts/") || path.startsWith("/display_photo")) {
            return new MatrixCursor(projection == null ? new String[]{"data15"} : projection); // no photos
        }
        boolean lookup = path.startsWith("/phone_lookup/");
        // The filter is the URI's last segment, lower-cased for name matching.
        String filter = (path.contains("/filter/") || lookup) ? uri.getLastPathSegment().toLowerCase(Locale.US) : null;
        String[] cols = projection != null ? projection : new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        MatrixCursor c = new MatrixCursor(cols);
        List<Object[]> rows = new ArrayList<>(PHONES);
        // Sorted by display name with String.compareTo, which is case-sensitive.
        rows.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            if (filter != null) {
                // A number matches when the filter's digits end the row's digits; e.g.
                // "555-123-0002" matches Bob's mobile. A filter with no digits never matches by
                // number.
                boolean number = !digits(filter).isEmpty() && digits((String) row[2]).endsWith(digits(filter));
                // Number lookups match by number only, never by name.
                boolean name = !lookup && ((String) row[1]).toLowerCase(Locale.US).contains(filter);
                if (!number && !name) continue;
            }
            Object[] values = new Object[cols.length];
            for (int j = 0; j < cols.length; j++) {
                values[j] = column(row, i, cols[j]);
            }
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the phone item type.
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
