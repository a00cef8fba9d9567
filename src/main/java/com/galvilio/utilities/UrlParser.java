/*
 * Splits a URL string into protocol, host, port and path with plain index searches, filling
 * defaults for missing parts, and can rebuild the string.
 */
package com.galvilio.utilities;

@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class UrlParser {
    private final String protocol;
    private final String host;
    private final int port;
    private final String path;

    // Empty instance: null parts and port -1, all of which toString skips.
    public UrlParser() {
        this.protocol = null;
        this.host = null;
        this.port = -1;
        this.path = null;
    }

    // TODO Possibly this code can be accomplished using java.net.URI
    public UrlParser(String url) {
        int colon;
        int slash;
        int offset = url.indexOf("://");
        if (offset != -1) {
            this.protocol = url.substring(0, offset);
        } else {
            this.protocol = "http"; // default protocol
        }

        colon = url.indexOf(':', offset + 1);
        slash = url.indexOf('/', offset != -1 ? offset + 3 : 0);

        // A colon at or after the first path slash belongs to the path, as in "host/a:b", so no
        // port is read.
        if (colon >= slash && slash >= 0) {
            colon = -1;
        }

        int port;
        if (slash != -1) {
            path = url.substring(slash).replace(" ", "%20");
        } else {
            path = "/";
            // For "host:81" with no slash, the host ends at the colon and the port text runs to
            // the end of the string.
            slash = url.length(); // slash will be used as the end of the hostname part
        }

        if (colon != -1) {
            if (offset != -1) {
                host = url.substring(offset + 3, colon);
            } else {
                host = url.substring(0, colon); // offset is -1
            }
            // A port text that is empty or not numeric, as in "host:/", falls back to 80, or to
            // 443 for https.
            try {
                port = Integer.parseInt(url.substring(colon + 1, slash));
            } catch (NumberFormatException e) {
                if (!protocol.equals("https")) {
                    port = 80; // default http port
                } else {
                    port = 443; // default https port
                }
            }
        } else {
            if (offset != -1) {
                host = url.substring(offset + 3, slash);
            } else {
                host = url.substring(0, slash);
            }
            if (!protocol.equals("https")) {
                port = 80; // default http port
            } else {
                port = 443; // default https port
            }
        }

        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public String toString() {
        StringBuffer url = new StringBuffer();
        if (this.protocol != null) {
            url.append(this.protocol);
            url.append("://");
        }
        if (this.host != null) {
            url.append(this.host);
        }
        if (this.port != -1) {
            if (("http".equals(this.protocol) && this.port != 80)
                    || ("https".equals(this.protocol) && this.port != 443)) {
                url.append(":");
                url.append(this.port);
            }
        }
        if (this.path != null) {
            url.append(this.path);
        }
        return url.toString();
    }
}
