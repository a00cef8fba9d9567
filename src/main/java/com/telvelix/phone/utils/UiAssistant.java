package com.telvelix.phone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a vCard (a contact card sent as an attachment) and hands its name, organisation, title,
 * phones, e-mails, addresses and picture to a ContactCardBindInterface, then calls onFinished.
 */
public class UiAssistant {

    /**
     * Callbacks arrive in card order. foundName comes once, after all lines, then onFinished. On
     * an exception onError replaces both, but callbacks already made stand.
     */
    public interface ContactCardBindInterface {
        void foundName(String name);

        void foundOrg(String org);

        void foundTitle(String title);

        void foundPhone(String number, boolean isPref);

        void foundEmail(String email, boolean isPref);

        void foundAddress(Address address, boolean isPref);

        void foundPicture(Bitmap bitmap);

        void onFinished();

        void onError(Exception e);
    }

    /**
     * A vCard ADR entry: post office box;extended;street;city;region;postal code;country, or the
     * LABEL the card gives for it.
     */
    public static class Address {
        private final String street;
        private final String city;
        private final String state;
        private final String country;
        private final String label;

        public Address(String street, String city, String state, String country, String label) {
            this.street = street;
            this.city = city;
            this.state = state;
            this.country = country;
            this.label = label;
        }

        public String getStreet() {
            return street;
        }

        public String getCity(String defaultValue) {
            return city == null ? defaultValue : city;
        }

        public String getState(String defaultValue) {
            return state == null ? defaultValue : state;
        }

        public String getCountry() {
            return country;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Reads the reader to its end without closing it; the caller owns it.
     */
    public void bindContactCard(BufferedReader reader, ContactCardBindInterface binder) {
        try {
            String formattedName = null;
            String structuredName = null;
            for (String line : unfold(reader)) {
                // Splits at the first colon only, so the value may hold colons;
                // "TEL;VALUE=uri:tel:+15551234" gives the value "tel:+15551234".
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String[] head = line.substring(0, colon).split(";");
                // Locale.US keeps upper-casing independent of the device language, so "title"
                // still matches "TITLE".
                String name = head[0].toUpperCase(Locale.US);
                int dot = name.indexOf('.');
                if (dot >= 0) {
                    name = name.substring(dot + 1); // item1.TEL
                }
                String params = line.substring(0, colon).toUpperCase(Locale.US);
                // PREF counts anywhere in the parameters: a bare "PREF", "TYPE=PREF",
                // "TYPE=CELL,PREF" or "PREF=1".
                boolean pref = params.contains("PREF");
                String value = line.substring(colon + 1);
                switch (name) {
                    case "FN":
                        // FN takes precedence over N, and a later FN replaces an earlier one.
                        formattedName = unescape(value);
                        break;
                    case "N":
                        structuredName = structuredName(value);
                        break;
                    case "ORG":
                        // ORG components become one spaced string; "Shop;Sales" gives "Shop
                        // Sales".
                        binder.foundOrg(unescape(value.replace(';', ' ')).trim());
                        break;
                    case "TITLE":
                        binder.foundTitle(unescape(value));
                        break;
                    case "TEL":
                        binder.foundPhone(unescape(value.replaceFirst("(?i)^tel:", "")), pref);
                        break;
                    case "EMAIL":
                        binder.foundEmail(unescape(value), pref);
                        break;
                    case "ADR":
                        // The label comes from the original head, not the upper-cased one, so its
                        // case is kept.
                        binder.foundAddress(address(value, labelParam(line.substring(0, colon))), pref);
                        break;
                    case "PHOTO":
                        Bitmap bitmap = picture(value);
                        if (bitmap != null) {
                            binder.foundPicture(bitmap);
                        }
                        break;
                    default:
                        break;
                }
            }
            // null when the card has no FN and an N with only empty parts, or no N at all.
            binder.foundName(formattedName != null ? formattedName : structuredName);
            binder.onFinished();
        } catch (Exception e) {
            binder.onError(e);
        }
    }

    /** Lines with their folded continuations (lines starting with a space or tab) joined. */
    private static List<String> unfold(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + line.substring(1));
            } else if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String structuredName(String value) {
        // The -1 limit keeps empty trailing parts so positions stay fixed.
        String[] parts = value.split(";", -1);
        StringBuilder name = new StringBuilder();
        // N: family;given;additional;prefix;suffix -> "prefix given additional family suffix"
        int[] order = {3, 1, 2, 0, 4};
        for (int i : order) {
            if (i < parts.length && !parts[i].isEmpty()) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(unescape(parts[i]));
            }
        }
        return name.length() == 0 ? null : name.toString();
    }

    private static Address address(String value, String label) {
        String[] parts = value.split(";", -1);
        // Uses street (2), city (3), region (4) and country (6); post office box, extended address
        // and postal code are not kept.
        return new Address(part(parts, 2), part(parts, 3), part(parts, 4), part(parts, 6), label);
    }

    private static String part(String[] parts, int index) {
        // Blank or absent parts become null, so getCity/getState fall back to the caller's
        // default.
        if (index >= parts.length || parts[index].trim().isEmpty()) {
            return null;
        }
        return unescape(parts[index].trim());
    }

    private static String labelParam(String head) {
        for (String param : head.split(";")) {
            if (param.toUpperCase(Locale.US).startsWith("LABEL=")) {
                // 6 is the length of "LABEL=". Quotes are removed only when the value both starts
                // and ends with one.
                String label = param.substring(6);
                if (label.startsWith("\"") && label.endsWith("\"") && label.length() > 1) {
                    label = label.substring(1, label.length() - 1);
                }
                return unescape(label);
            }
        }
        return null;
    }

    private static Bitmap picture(String value) {
        try {
            String data = value;
            int comma = data.indexOf(',');
            // A data URI such as "data:image/jpeg;base64,..." loses everything up to its first
            // comma; any other value is taken as bare base64.
            if (data.startsWith("data:") && comma > 0) {
                data = data.substring(comma + 1);
            }
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Bytes that aren't an image give null here, and bad base64 gives the
            // IllegalArgumentException below; both mean no picture.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String unescape(String value) {
        // Turns \n and \N into a newline, and \, \; \\ into the literal character.
        return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",")
                .replace("\\;", ";").replace("\\\\", "\\");
    }
}
