// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// a SIP account: identity, server, and its registration, which the Core carries out.
package org.linphone.core;

public class ProxyConfig {
    private final Core core;
    private Address identityAddress;
    private String serverAddr;
    private String route;
    private int expires = 3600;
    private boolean registerEnabled = true;
    private boolean avpf;
    private boolean qualityReporting;
    private volatile RegistrationState state = RegistrationState.None;

    ProxyConfig(Core core) {
        this.core = core;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    boolean registerEnabled() {
        return registerEnabled;
    }

    public RegistrationState getState() {
        return state;
    }

    public int setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
        return 0;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public int setServerAddr(String serverAddr) {
        if (Address.parse(serverAddr) == null) return -1;
        this.serverAddr = serverAddr;
        return 0;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    /**
     * Any route is taken here, while Linphone answers -1 for one that is not a SIP address.
     */
    public int setRoute(String route) {
        this.route = route;
        return 0;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpires() {
        return expires;
    }

    public void enableAvpf(boolean enable) {
        avpf = enable;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReporting = enable;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    /** Starts a change; the change takes effect at done(). */
    public void edit() {
    }

    /** Applies the changes: registers again, or unregisters when registration was switched off. */
    public int done() {
        core.applyProxyConfig(this);
        return 0;
    }
}
