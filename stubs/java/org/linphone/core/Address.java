// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// a SIP address, parsed from and written back to its text form "[\"Name\" ]<sip:user@host[:port][;params]>".
package org.linphone.core;

public class Address {
    private String displayName;
    private final String username;
    private final String domain;
    private final String tail; // ":port;params" after the host, kept as given

    private Address(String displayName, String username, String domain, String tail) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
        this.tail = tail;
    }

    /** Parses a SIP URI; null when the text is not one. */
    static Address parse(String text) {
        if (text == null) return null;
        String s = text.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) return null;
            name = s.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            if (name.isEmpty()) name = null;
            s = s.substring(lt + 1, gt);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        } else {
            return null;
        }
        String user = null;
        int at = s.indexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        int end = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ':' || c == ';') {
                end = i;
                break;
            }
        }
        String host = s.substring(0, end);
        if (host.isEmpty()) return null;
        return new Address(name, user, host, s.substring(end));
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String asStringUriOnly() {
        return "sip:" + (username != null ? username + "@" : "") + domain + tail;
    }

    public String asString() {
        if (displayName == null || displayName.isEmpty()) {
            return asStringUriOnly();
        }
        return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
