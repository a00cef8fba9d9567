package com.telvelix.phone.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Suggests device contacts (name and number) for a recipient field; the chosen suggestion
 * becomes its number.
 */
public class ContactsAutocompleteAdapter extends CursorAdapter {

    private final Context context;

    public ContactsAutocompleteAdapter(Context context) {
        // No cursor at first; filtering supplies one. Flags 0 means no auto-requery or content
        // observer.
        super(context, null, 0);
        this.context = context;
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Picking a suggestion puts the number, not the name, into the field.
        return cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return ContactsWrapper.getInstance().getContactsPhones(context);
        }
        return ContactsWrapper.getInstance().getFilteredContactsPhones(context, constraint.toString());
    }
}
