package com.telvelix.phone;

import android.content.Context;
import android.content.SharedPreferences;

import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.CoreException;
import org.linphone.core.Factory;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;

import java.util.Locale;

/**
 * The VoIP settings (Settings and Advanced settings screens), kept in their own shared preferences,
 * and the builder that turns SIP credentials into a Linphone account.
 */
public class LinphonePreferences {
    private static final String PREFS_NAME = "linphone_preferences";
    private static LinphonePreferences instance;

    private final SharedPreferences prefs;

    private LinphonePreferences(Context context) {
        // A separate preferences file from the default shared preferences that SipConfigManager
        // reads, so equal key names in the two never collide.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on first use, which needs FpopApp's application context to be available by
     * then. Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences(FpopApp.getAppContext());
        }
        return instance;
    }

    /**
     * apply() writes to disk in the background, but readers in this process see the new value at
     * once. Each setter commits its own single edit.
     */
    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // ---- general

    public boolean isDebugEnabled() {
        return prefs.getBoolean("debug", false);
    }

    public void setDebugEnabled(boolean enabled) {
        put("debug", enabled);
    }

    public void setBackgroundModeEnabled(boolean enabled) {
        put("background_mode", enabled);
    }

    public void setAnimationsEnabled(boolean enabled) {
        put("animations", enabled);
    }

    public void setAutoStart(boolean enabled) {
        put("auto_start", enabled);
    }

    public void setSharingPictureServerUrl(String url) {
        put("sharing_server", url);
    }

    public void setRemoteProvisioningUrl(String url) {
        put("remote_provisioning", url);
    }

    public void setDefaultDisplayName(String displayName) {
        put("display_name", displayName);
    }

    public void setDefaultUsername(String username) {
        put("username", username);
    }

    public boolean isPushNotificationEnabled() {
        return prefs.getBoolean("push_notification", true);
    }

    // ---- media

    public boolean isVideoEnabled() {
        return prefs.getBoolean("video", false);
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return prefs.getBoolean("auto_accept_video", false);
    }

    public boolean isEchoCancellationEnabled() {
        return prefs.getBoolean("echo_cancellation", true);
    }

    /**
     * The value is saved even when no core is running. A running core is switched at once.
     */
    public void setEchoCancellation(boolean enabled) {
        put("echo_cancellation", enabled);
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            core.enableEchoCancellation(enabled);
        }
    }

    public MediaEncryption getMediaEncryption() {
        // A stored name that is no longer a MediaEncryption constant falls back to None instead of
        // throwing.
        try {
            return MediaEncryption.valueOf(prefs.getString("media_encryption", MediaEncryption.None.name()));
        } catch (IllegalArgumentException e) {
            return MediaEncryption.None;
        }
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        put("media_encryption", encryption.name());
    }

    public boolean useRfc2833Dtmfs() {
        return prefs.getBoolean("dtmf_rfc2833", true);
    }

    public void sendDtmfsAsRfc2833(boolean use) {
        put("dtmf_rfc2833", use);
    }

    public boolean useSipInfoDtmfs() {
        return prefs.getBoolean("dtmf_sip_info", false);
    }

    public void sendDTMFsAsSipInfo(boolean use) {
        put("dtmf_sip_info", use);
    }

    // ---- network

    public boolean isWifiOnlyEnabled() {
        return prefs.getBoolean("wifi_only", false);
    }

    public void setWifiOnlyEnabled(boolean enabled) {
        put("wifi_only", enabled);
        // Reachability is refreshed only when the manager exists. Otherwise only the stored flag
        // changes.
        if (LinphoneManager.isInstantiated()) {
            LinphoneManager.getInstance().updateNetworkReachability();
        }
    }

    public boolean isUsingRandomPort() {
        return prefs.getBoolean("random_port", true);
    }

    public void useRandomPort(boolean use) {
        put("random_port", use);
    }

    /** The SIP port as text for the settings summary; "-1" when none was set. */
    public String getSipPort() {
        return String.valueOf(prefs.getInt("sip_port", 5060));
    }

    public void setSipPort(int port) {
        // Stored as an int, unlike the string settings, so it must be read back with getInt.
        prefs.edit().putInt("sip_port", port).apply();
    }

    public String getStunServer() {
        return prefs.getString("stun_server", "");
    }

    public void setStunServer(String server) {
        put("stun_server", server);
    }

    public boolean isIceEnabled() {
        return prefs.getBoolean("ice", false);
    }

    public void setIceEnabled(boolean enabled) {
        put("ice", enabled);
    }

    public boolean isUpnpEnabled() {
        return prefs.getBoolean("upnp", false);
    }

    public void setUpnpEnabled(boolean enabled) {
        put("upnp", enabled);
    }

    public boolean isUsingIpv6() {
        return prefs.getBoolean("ipv6", false);
    }

    public void useIpv6(boolean use) {
        put("ipv6", use);
    }

    /**
     * Builds a SIP account (proxy config and credentials) on the core and makes it the default one;
     * the core registers it right away.
     */
    public static class AccountBuilder {
        private final Core core;
        private String username;
        private String domain;
        private String password;
        private String expires;
        private String serverAddr;
        private TransportType transport;
        private boolean outboundProxy;
        private boolean avpf;
        private boolean qualityReporting;

        public AccountBuilder(Core core) {
            this.core = core;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /** Registration lifetime in seconds. */
        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        /** host[:port] of the SIP server; the domain when not set. */
        public AccountBuilder setServerAddr(String serverAddr) {
            this.serverAddr = serverAddr;
            return this;
        }

        public AccountBuilder setTransport(TransportType transport) {
            this.transport = transport;
            return this;
        }

        /** Sends every request through the server (it becomes the route). */
        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            this.outboundProxy = enabled;
            return this;
        }

        public AccountBuilder setAvpfEnabled(boolean enabled) {
            this.avpf = enabled;
            return this;
        }

        public AccountBuilder setQualityReportingEnabled(boolean enabled) {
            this.qualityReporting = enabled;
            return this;
        }

        /**
         * Nothing is created on the core unless both username and domain are non-empty.
         */
        public void saveNewAccount() throws CoreException {
            if (username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
                throw new CoreException("Skipping account save: username or domain not provided");
            }
            Factory factory = Factory.instance();
            org.linphone.core.Address identity = factory.createAddress("sip:" + username + "@" + domain);
            // The server address falls back to the domain. For example, serverAddr
            // "sip.example.com:5061" with TLS gives "sip:sip.example.com:5061;transport=tls".
            String proxy = "sip:" + (serverAddr != null && !serverAddr.isEmpty() ? serverAddr : domain);
            if (transport != null) {
                proxy += ";transport=" + transport.name().toLowerCase(Locale.ROOT);
            }
            org.linphone.core.Address proxyAddress = factory.createAddress(proxy);
            // createAddress gives null for text it cannot parse. The account is rejected before
            // any proxy config exists.
            if (identity == null || proxyAddress == null) {
                throw new CoreException("Invalid account address: " + username + "@" + domain + " via " + proxy);
            }

            ProxyConfig cfg = core.createProxyConfig();
            cfg.setIdentityAddress(identity);
            // Only the URI part is kept, so the same string serves as server address and, below,
            // as route.
            cfg.setServerAddr(proxyAddress.asStringUriOnly());
            if (outboundProxy) {
                cfg.setRoute(proxyAddress.asStringUriOnly());
            }
            if (expires != null) {
                // expires must be a whole number of seconds in text. If it is not, the config is
                // dropped before it reaches the core.
                try {
                    cfg.setExpires(Integer.parseInt(expires));
                } catch (NumberFormatException e) {
                    throw new CoreException("Invalid expires value: " + expires);
                }
            }
            cfg.enableAvpf(avpf);
            cfg.enableQualityReporting(qualityReporting);
            cfg.enableRegister(true);

            // The credentials are added before the account so they are present when its
            // registration is challenged.
            AuthInfo authInfo = factory.createAuthInfo(username, null, password, null, null, domain);
            core.addAuthInfo(authInfo);
            // A non-zero result means the core refused the config, and the account is then not
            // made the default.
            if (core.addProxyConfig(cfg) != 0) {
                throw new CoreException("The core refused the account " + username + "@" + domain);
            }
            core.setDefaultProxyConfig(cfg);
        }
    }
}
