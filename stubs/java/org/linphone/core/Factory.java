// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// creates the engine's objects.
package org.linphone.core;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    static volatile boolean debugMode;
    static volatile String debugTag = "Linphone";

    public static Factory instance() {
        return INSTANCE;
    }

    public Core createCore(String configPath, String factoryConfigPath, Object systemContext) {
        return new Core();
    }

    /** With debug mode on, the cores log every registration and call state change under the tag. */
    public void setDebugMode(boolean enable, String tag) {
        debugMode = enable;
        if (tag != null) debugTag = tag;
    }

    /** Parses a SIP address; null when the text is not one. */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    /**
     * userid, ha1 and realm are dropped; Linphone keeps them.
     */
    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, passwd, domain);
    }
}
