package com.telvelix.phone.api;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the SIP contact strings stored in the messages table, such as
 * {@code "Name" <sip:15551230001@sip.example.com>}, {@code sip:15551230001@host} or a plain number.
 */
public class SipUri {

    /**
     * Group 1 is the optional display name, with or without quotes. Group 2 is the sip:, sips: or
     * tel: URI, with or without angle brackets.
     */
    private static final Pattern SIP_CONTACT = Pattern.compile(
            "^\\s*(?:\"?([^\"<]*?)\"?\\s*)?<?((?:sips?|tel):[^>]+)>?\\s*$");

    /**
     * The canonical form used to key rows: the bare "sip:user@domain" of a full contact, with
     * display name and angle brackets removed. A plain number or list is returned trimmed.
     */
    public static String getCanonicalSipContact(String sipContact) {
        if (sipContact == null) {
            return null;
        }
        Matcher m = SIP_CONTACT.matcher(sipContact);
        if (m.matches()) {
            return m.group(2).trim();
        }
        return sipContact.trim();
    }

    /** The quoted or leading display name of a full contact, or null when there is none. */
    public static String getDisplayName(String sipContact) {
        if (sipContact == null) {
            return null;
        }
        Matcher m = SIP_CONTACT.matcher(sipContact);
        // A bare URI matches with an empty group 1, so it has no display name.
        if (m.matches() && !TextUtils.isEmpty(m.group(1))) {
            return m.group(1).trim();
        }
        return null;
    }

    /** Escapes a user part for use inside a sip: URI. */
    public static String encodeUser(String user) {
        // The listed characters stay as they are, while everything else is percent-encoded. For
        // example, "+1 555" becomes "+1%20555".
        return Uri.encode(user, "&=+$,;?/-_.!~*'()");
    }
}
