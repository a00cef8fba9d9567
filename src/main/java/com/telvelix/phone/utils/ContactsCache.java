package com.telvelix.phone.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.telvelix.phone.utils.contacts.ContactsWrapper;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device contacts as the contact lists show them: one ContactDto per contact with all its
 * numbers, built from a ContactsWrapper.getContactsPhones cursor, with name/number search and
 * photos loaded off the UI thread.
 */
public class ContactsCache {

    public static class PhoneNumber {
        private final String phone;
        private final String field;
        private final String rawNumber;

        public PhoneNumber(String phone, String field, String rawNumber) {
            this.phone = phone;
            this.field = field;
            this.rawNumber = rawNumber;
        }

        /** The number as shown. */
        public String getPhone() {
            return phone;
        }

        /** The number's type label (Mobile, Home, ...). */
        public String getField() {
            return field;
        }

        /** The number as stored in the contact. */
        public String getRawNumber() {
            return rawNumber;
        }
    }

    public interface ContactReceiver {
        void receive(String phone, ContactDto contact);
    }

    public static abstract class BitmapLoaded {
        public final ContactDto dto;

        public BitmapLoaded(ContactDto dto) {
            this.dto = dto;
        }

        public abstract void allocated(Bitmap bitmap, ContactDto dto);
    }

    /**
     * phones is kept in cursor order. Once a real photo is loaded it stays in bitmap and is
     * reused.
     */
    public static class ContactDto {
        public long id;
        public String name;
        public String contact_uri;
        public List<PhoneNumber> phones = new ArrayList<>();
        public Bitmap bitmap;

        private BitmapLoaded responder;
        private Thread loader;

        public void setBitmapResponder(BitmapLoaded responder) {
            this.responder = responder;
        }

        /** Loads the contact photo in the background and hands it (or the default) to the responder. */
        public synchronized void loadBimap(final Context context, final Bitmap defaultBitmap) {
            if (bitmap != null) {
                deliver(bitmap);
                return;
            }
            cancelBitmapLoad();
            final Context appContext = context.getApplicationContext();
            loader = new Thread(() -> {
                Bitmap b = ContactsWrapper.getInstance().getContactPhoto(appContext,
                        contact_uri == null ? null : Uri.parse(contact_uri), false, null);
                // Interrupted by cancelBitmapLoad or a newer load: nothing is cached or delivered.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (b != null) {
                    bitmap = b;
                }
                // The default is delivered but not cached, so the next call reads the photo again.
                deliver(b != null ? b : defaultBitmap);
            }, "contact-photo");
            loader.start();
        }

        private void deliver(Bitmap b) {
            // Read once. A null responder, or no photo together with a null default, delivers
            // nothing.
            BitmapLoaded r = responder;
            if (r != null && b != null) {
                r.allocated(b, this);
            }
        }

        public synchronized void cancelBitmapLoad() {
            if (loader != null) {
                loader.interrupt();
                loader = null;
            }
        }
    }

    public static class ContactSearch {
        public interface Result {
            void EachMatch(ContactDto contact);

            void finished();
        }

        public String partial_name;
        public String partical_phone;
        public final Result result;

        public ContactSearch(Result result) {
            this.result = result;
        }
    }

    /**
     * A LinkedHashMap keyed by contact id keeps the order in which contacts first appear in the
     * cursor.
     */
    private final Map<Long, ContactDto> contacts = new LinkedHashMap<>();

    public synchronized void clearContacts() {
        contacts.clear();
    }

    /** Adds the rows of a ContactsWrapper.getContactsPhones cursor, grouping numbers by contact. */
    public synchronized void addContacts(Context context, Cursor cursor) {
        // A null cursor is ignored. Any other cursor is always closed here, so callers must not
        // use it afterwards.
        if (cursor == null) {
            return;
        }
        try {
            int idIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
            int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
            // Type and label may be absent (index -1); then TYPE_OTHER and no custom label are
            // used.
            int typeIndex = cursor.getColumnIndex(Phone.TYPE);
            int labelIndex = cursor.getColumnIndex(Phone.LABEL);
            // Rewinds, so a cursor already moved still yields every row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberIndex);
                // Rows without a number are skipped; a contact with only empty numbers is never
                // added.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                long id = cursor.getLong(idIndex);
                // Later rows for the same id add numbers to the existing entry; its name and URI
                // come from the first row.
                ContactDto dto = contacts.get(id);
                if (dto == null) {
                    dto = new ContactDto();
                    dto.id = id;
                    String name = cursor.getString(nameIndex);
                    // Without a display name, the first number stands in as the name.
                    dto.name = TextUtils.isEmpty(name) ? number : name;
                    dto.contact_uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id).toString();
                    contacts.put(id, dto);
                }
                int type = typeIndex >= 0 ? cursor.getInt(typeIndex) : Phone.TYPE_OTHER;
                String label = labelIndex >= 0 ? cursor.getString(labelIndex) : null;
                String field = Phone.getTypeLabel(context.getResources(), type, label).toString();
                // The shown number is formatted for CallsUtils.getCountry(); the raw one is kept
                // for digit search.
                dto.phones.add(new PhoneNumber(PhoneNumberFormatter.formatForUI(number, CallsUtils.getCountry()), field, number));
            }
        } finally {
            cursor.close();
        }
    }

    /** Hands every contact, with its first number, to the receiver. */
    public void getContactsList(ContactReceiver receiver) {
        List<ContactDto> all;
        // Copied under the lock; the receiver runs outside it.
        synchronized (this) {
            all = new ArrayList<>(contacts.values());
        }
        for (ContactDto dto : all) {
            receiver.receive(dto.phones.isEmpty() ? null : dto.phones.get(0).getPhone(), dto);
        }
    }

    /**
     * Hands each contact whose name contains partial_name (ignoring case), or one of whose numbers
     * contains the digits of partical_phone, to the search's result, then calls finished().
     */
    public void getSearchContacts(ContactSearch search) {
        // An empty name never matches by name. Digits are stripped from both sides, so "(555) 12"
        // becomes 55512 and matches a stored "555-1234".
        String name = search.partial_name == null ? "" : search.partial_name.trim().toLowerCase(Locale.getDefault());
        String digits = search.partical_phone == null ? "" : search.partical_phone.replaceAll("[^0-9]", "");
        List<ContactDto> all;
        synchronized (this) {
            all = new ArrayList<>(contacts.values());
        }
        for (ContactDto dto : all) {
            boolean match = !name.isEmpty() && dto.name != null && dto.name.toLowerCase(Locale.getDefault()).contains(name);
            if (!match && !digits.isEmpty()) {
                for (PhoneNumber p : dto.phones) {
                    if (p.getRawNumber().replaceAll("[^0-9]", "").contains(digits)) {
                        match = true;
                        break;
                    }
                }
            }
            if (match) {
                search.result.EachMatch(dto);
            }
        }
        // Called once after all matches, even when both terms are empty and nothing matched.
        search.result.finished();
    }
}
