package com.telvelix.phone.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A SIP account of the app (the one the configuration service makes from the server's SIP
 * config), stored in the accounts table that DBProvider serves under ACCOUNT_URI.
 */
public class SipProfile {
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + SipMessage.AUTHORITY + "/accounts");
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + SipMessage.AUTHORITY + "/accounts/");

    public static final String FIELD_ID = "id";
    public static final String FIELD_ACTIVE = "active";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_ACC_ID = "acc_id";
    public static final String FIELD_REG_URI = "reg_uri";
    public static final String FIELD_PROXY = "proxy";
    public static final String FIELD_REALM = "realm";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_SCHEME = "scheme";
    public static final String FIELD_DATATYPE = "datatype";
    public static final String FIELD_TRANSPORT = "transport";

    /**
     * Joins the proxy list into one column, for example "sip:a.example.com|sip:b.example.com".
     */
    private static final String PROXIES_SEPARATOR = "|";

    /** -1 until the profile is saved. */
    public long id = -1;
    public boolean active = true;
    public String display_name = "";
    public String acc_id = null;
    public String reg_uri = null;
    public String[] proxies = null;
    public String realm = null;
    public String username = null;
    public String data = null;
    public String scheme = null;
    public int datatype = 0;
    public int transport = 0;

    public SipProfile() {
    }

    /**
     * Every column must be present in the cursor, or getColumnIndexOrThrow throws. getAllProfiles
     * queries with a null projection, which returns all columns.
     */
    public SipProfile(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow(FIELD_ID));
        active = c.getInt(c.getColumnIndexOrThrow(FIELD_ACTIVE)) != 0;
        display_name = c.getString(c.getColumnIndexOrThrow(FIELD_DISPLAY_NAME));
        acc_id = c.getString(c.getColumnIndexOrThrow(FIELD_ACC_ID));
        reg_uri = c.getString(c.getColumnIndexOrThrow(FIELD_REG_URI));
        String proxy = c.getString(c.getColumnIndexOrThrow(FIELD_PROXY));
        // TextUtils.split takes a regex, hence the escaped "|". An empty or null column gives
        // null, so an empty array saved as "" comes back as null.
        proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
        realm = c.getString(c.getColumnIndexOrThrow(FIELD_REALM));
        username = c.getString(c.getColumnIndexOrThrow(FIELD_USERNAME));
        data = c.getString(c.getColumnIndexOrThrow(FIELD_DATA));
        scheme = c.getString(c.getColumnIndexOrThrow(FIELD_SCHEME));
        datatype = c.getInt(c.getColumnIndexOrThrow(FIELD_DATATYPE));
        transport = c.getInt(c.getColumnIndexOrThrow(FIELD_TRANSPORT));
    }

    /**
     * The values of the accounts table row; the id is left out of a profile not saved yet.
     */
    public ContentValues getDbContentValues() {
        ContentValues values = new ContentValues();
        if (id != -1) {
            values.put(FIELD_ID, id);
        }
        values.put(FIELD_ACTIVE, active ? 1 : 0);
        values.put(FIELD_DISPLAY_NAME, display_name);
        values.put(FIELD_ACC_ID, acc_id);
        values.put(FIELD_REG_URI, reg_uri);
        // The inverse of the split in the Cursor constructor.
        values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
        values.put(FIELD_REALM, realm);
        values.put(FIELD_USERNAME, username);
        values.put(FIELD_DATA, data);
        values.put(FIELD_SCHEME, scheme);
        values.put(FIELD_DATATYPE, datatype);
        values.put(FIELD_TRANSPORT, transport);
        return values;
    }

    /**
     * All saved profiles, or only the active ones.
     */
    public static ArrayList<SipProfile> getAllProfiles(Context context, boolean onlyActive) {
        ArrayList<SipProfile> result = new ArrayList<>();
        Cursor c = null;
        try {
            // active is stored as 1/0, so "1" selects the active rows. Rows come in id order.
            c = context.getContentResolver().query(ACCOUNT_URI, null,
                    onlyActive ? FIELD_ACTIVE + "=?" : null, onlyActive ? new String[]{"1"} : null, FIELD_ID + " ASC");
            if (c != null) {
                while (c.moveToNext()) {
                    result.add(new SipProfile(c));
                }
            }
        } catch (Exception e) {
            com.telvelix.phone.utils.Log.e("SipProfile", "Could not read the SIP profiles", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
