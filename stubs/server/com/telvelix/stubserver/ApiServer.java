/*
 * Stand-in for the app's REST API server (the TelveLix account/phone API that com.telvelix.acl2.TelveLix
 * calls). The real server can't be had: this one keeps accounts, tokens, numbers, SMS, calls, voicemails,
 * plans and services in memory and answers on 127.0.0.1, at the address the app's PROTOCOL/SERVICE_URL
 * resources name (res/values/strings_acl.xml). Every route is served with and without the "/api" prefix.
 * Accounts start unpaid and without entitlements; purchases and plan changes answer 402 (unpaid) unless a test's
 * own call marked the account paid, and only a test's addEntitlement(...) grants an entitlement outright.
 *
 * Tests: ApiServer.start() (idempotent, once per JVM), ApiServer.reset(), createAccount(...), markPaid(...), addEntitlement(...),
 * addVoicemail(...), addIncomingSms(...), and requests()/sentSms(...) to read what the app sent.
 */
package com.telvelix.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer implements HttpHandler {

    /** The port SERVICE_URL names (strings_acl.xml). */
    public static final int PORT = 47180;
    public static final String HOST = "127.0.0.1";
    /** Address the app reaches the server at; links the server hands out (media, voicemail audio) use it. */
    public static final String PUBLIC_BASE = "http://" + HOST + ":" + PORT;

    /** JVM-wide registry key, so a second class loader (another Robolectric sandbox) takes over the socket. */
    private static final String REGISTRY_KEY = "com.telvelix.stubserver.httpServer";
    /** JVM-wide key naming the ApiServer class (so the class loader) whose state the socket serves now. */
    private static final String SERVING_KEY = "com.telvelix.stubserver.serving";
    /** JVM-wide registry key of the https server that serves the media links. */
    private static final String MEDIA_REGISTRY_KEY = "com.telvelix.stubserver.httpsServer";
    private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;
    /** The calling time the premium voice service (PREMIUM_VOICE) comes with. */
    private static final long PREMIUM_VOICE_SECONDS = 60L * 60;

    /**
     * SHA-256 of "clientId:clientSecret" of the clients the server knows: the stand-in credentials the
     * app's own code yields from its resources (one per app flavour: MESSAGING, OTT, UNREAL, VTELL, FONUS), and the
     * voicemail module's.
     */
    private static final Set<String> CLIENTS = new LinkedHashSet<>(Arrays.asList(
            "771b79b44a96a73ac9bf81a5804617234d5f9a8e3166f1622571a741798ffdc9",
            "7cd3e20869ccc4fc095cd5b409a0317b3b8353b069ebd0a956377625a225d335",
            "752a1c02d00c97ee97e857fb3f62598339e358d2264d992ba3876ca44688e7e2",
            "6bf7b1b98d46a6d26e49b41463d823af210df0e64cec2aeab3d483c91db24008",
            "31e490510ad6d4fa12538314310ccd7e7fe8ae9b3e3b9a461b8c5e7ce11f115b",
            // the voicemail module's client (vvm.acl.AclServicer, strings_vvm.xml)
            "e5bcc1d7b445b16a2d5683f1726c2c4a89e7faf7dc89b51c8edb275e3a593054"));

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Object LOCK = new Object();
    private static final AtomicLong IDS = new AtomicLong(1000);

    private static HttpServer server;
    private static HttpsServer mediaServer;
    private static int actualPort;

    // ---- state -------------------------------------------------------------------------------------------

    private static final Map<String, Account> accounts = new LinkedHashMap<>();        // by accountId
    private static final Map<String, Session> sessions = new HashMap<>();              // by access token
    private static final Map<String, String> refreshTokens = new HashMap<>();          // refresh -> accountId
    private static final Map<String, String> devices = new HashMap<>();                // device id / ICCID -> accountId
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final List<String> passwordResets = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> media = new HashMap<>();                  // media id -> bytes
    private static String playStoreVersion = "0";
    private static String playStoreUpdateType = "NONE";
    /**
     * Audio fetches after a file's first (the app's check that it can be fetched) wait while a test holds this
     * (a count of 1) and go on once it counts down; reset releases it.
     */
    public static volatile CountDownLatch audioHeld = new CountDownLatch(0);

    /** One line (phone account) of a customer. */
    public static final class Account {
        public final String accountId;
        public String phoneNumber;
        public final String email;
        public String password;
        public final String firstName;
        public final String lastName;
        public String planSku;
        public volatile boolean paid;
        public final Set<String> entitlements = new LinkedHashSet<>();
        public final List<Sms> messages = new CopyOnWriteArrayList<>();
        public final List<CallRecord> calls = new CopyOnWriteArrayList<>();
        public final List<Voicemail> voicemails = new CopyOnWriteArrayList<>();
        public final Set<String> blockedNumbers = new LinkedHashSet<>();
        public final Map<String, String> serviceOrders = new LinkedHashMap<>();       // sku -> PENDING/COMPLETE
        public final List<String> pushTokens = new CopyOnWriteArrayList<>();
        public volatile boolean usePremiumVoice = true;
        public volatile boolean incomingAnonymousCallsDisabled = false;
        public volatile String voicemailGreeting;
        public volatile String sipPassword = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        /** The account's country (Country enum name); ES accounts must upload an identity document. */
        public volatile String country = "US";
        /** The identity upload's form fields (POST /phone/userIdentity2), null until one arrived. */
        public volatile Map<String, String> identity;
        /** An inactive line (account info says dormant; the app then offers its reactivation). */
        public volatile boolean dormant;

        Account(String accountId, String phoneNumber, String email, String password, String firstName,
                String lastName, String planSku) {
            this.accountId = accountId;
            this.phoneNumber = phoneNumber;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.planSku = planSku;
        }
    }

    public static final class Sms {
        public final String id;
        public final String from;
        public final String to;
        public final String body;
        public final String groupId;
        public final String mediaFileUrl;
        public final long date;
        public final boolean outgoing;
        public volatile long modificationDate;
        public volatile boolean read;
        public volatile boolean deleted;

        Sms(String from, String to, String body, String groupId, String mediaFileUrl, boolean outgoing) {
            this.id = String.valueOf(IDS.incrementAndGet());
            this.from = from;
            this.to = to;
            this.body = body;
            this.groupId = groupId;
            this.mediaFileUrl = mediaFileUrl;
            this.date = System.currentTimeMillis();
            this.modificationDate = date;
            this.outgoing = outgoing;
            this.read = outgoing;
        }
    }

    public static final class CallRecord {
        public final String id = String.valueOf(IDS.incrementAndGet());
        public final String from;
        public final String to;
        public final boolean outgoing;
        public final long duration;
        public final long date = System.currentTimeMillis();
        public volatile boolean read;
        public volatile boolean deleted;

        CallRecord(String from, String to, boolean outgoing, long duration) {
            this.from = from;
            this.to = to;
            this.outgoing = outgoing;
            this.duration = duration;
            this.read = outgoing;
        }
    }

    public static final class Voicemail {
        public final String fileId = UUID.randomUUID().toString();
        public final String recordingSid = "RE" + UUID.randomUUID().toString().replace("-", "");
        public final String from;
        public final long tstamp = System.currentTimeMillis();
        public final byte[] audio;

        Voicemail(String from, byte[] audio) {
            this.from = from;
            this.audio = audio;
        }

        public String getUrl() {
            return PUBLIC_BASE + "/vm/audio/" + fileId + ".wav";
        }
    }

    /** What the app sent: one entry per HTTP request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + " " + form;
        }
    }

    private static final class Session {
        final String accountId;
        final long expiresAt;

        Session(String accountId, long expiresAt) {
            this.accountId = accountId;
            this.expiresAt = expiresAt;
        }
    }

    /** Thrown by handlers: answered as {"error":..,"error_description":..} with the status. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    // ---- catalog -----------------------------------------------------------------------------------------

    /** A plan or bundle the server sells: voice/SMS allowance, data allowance, price, and what it entitles. */
    private static final class PlanDef {
        final String sku, name, period;
        final BigDecimal price;
        final long baseSeconds, baseSms, baseData;
        final boolean unlimited, bundle;
        final List<String> entitlements;

        PlanDef(String sku, String name, String period, String price, long baseSeconds, long baseSms, long baseData,
                boolean unlimited, boolean bundle, String... entitlements) {
            this.sku = sku;
            this.name = name;
            this.period = period;
            this.price = new BigDecimal(price);
            this.baseSeconds = baseSeconds;
            this.baseSms = baseSms;
            this.baseData = baseData;
            this.unlimited = unlimited;
            this.bundle = bundle;
            this.entitlements = Arrays.asList(entitlements);
        }
    }

    private static final Map<String, PlanDef> PLANS = new LinkedHashMap<>();
    /** Services sold through /service/add/{sku}: sku -> entitlement, name, price. */
    private static final Map<String, String[]> SERVICES = new LinkedHashMap<>();
    /** Promo offer group -> sku offered. */
    private static final Map<String, String> OFFER_GROUPS = new LinkedHashMap<>();

    static {
        PLANS.put("basic", new PlanDef("basic", "Basic", "MONTHLY", "9.99", 500 * 60, 500, 1L << 30, false, false, "PHONE_PLAN"));
        PLANS.put("plus", new PlanDef("plus", "Plus", "MONTHLY", "19.99", 0, 0, 5L << 30, true, false, "PHONE_PLAN", "VOICEMAIL"));
        PLANS.put("bundle_monthly", new PlanDef("bundle_monthly", "Bundle Monthly", "MONTHLY", "25.00", 0, 0, 10L << 30, true, true, "BUNDLE", "PHONE_PLAN", "VOICEMAIL", "MMS"));
        PLANS.put("bundle_yearly", new PlanDef("bundle_yearly", "Bundle Yearly", "YEARLY", "250.00", 0, 0, 10L << 30, true, true, "BUNDLE", "PHONE_PLAN", "VOICEMAIL", "MMS"));
        SERVICES.put("premium_voice", new String[]{"PREMIUM_VOICE", "Premium Voice", "2.99"});
        SERVICES.put("mms", new String[]{"MMS", "MMS", "1.99"});
        SERVICES.put("voicemail", new String[]{"VOICEMAIL", "Visual Voicemail", "1.99"});
        SERVICES.put("intl_global", new String[]{"DIDWW_GLOBAL", "International Calling", "4.99"});
        OFFER_GROUPS.put("voicemail", "voicemail");
        OFFER_GROUPS.put("premium_voice", "premium_voice");
        OFFER_GROUPS.put("mms", "mms");
        OFFER_GROUPS.put("intl_phone_plan", "intl_global");
    }

    private ApiServer() {
    }

    // ---- test API ----------------------------------------------------------------------------------------

    /**
     * Starts the server once per JVM and returns the port it listens on. If another process holds
     * {@link #PORT}, it listens on a free port and routes this JVM's HTTP traffic for 127.0.0.1:PORT there.
     * Media links are served over https on a free port of this machine (see {@link #startMediaServer}).
     */
    public static int start() {
        synchronized (LOCK) {
            if (server != null && System.getProperties().get(SERVING_KEY) == ApiServer.class) {
                return actualPort;
            }
            Object registered = System.getProperties().get(REGISTRY_KEY);
            if (registered instanceof HttpServer) {
                // Started (or taken over since) by another class loader in this JVM: serve this loader's state from now on.
                server = (HttpServer) registered;
                mediaServer = (HttpsServer) System.getProperties().get(MEDIA_REGISTRY_KEY);
                for (HttpServer s : Arrays.asList(server, mediaServer)) {
                    s.removeContext("/");
                    s.createContext("/", new ApiServer());
                }
                System.getProperties().put(SERVING_KEY, ApiServer.class);
                actualPort = server.getAddress().getPort();
                return actualPort;
            }
            try {
                try {
                    server = HttpServer.create(new InetSocketAddress(HOST, PORT), 64);
                } catch (BindException busy) {
                    server = HttpServer.create(new InetSocketAddress(HOST, 0), 64);
                    routeThroughProxy(server.getAddress().getPort());
                }
            } catch (IOException e) {
                throw new IllegalStateException("Stand-in API server can't listen", e);
            }
            server.createContext("/", new ApiServer());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            mediaServer = startMediaServer();
            actualPort = server.getAddress().getPort();
            System.getProperties().put(REGISTRY_KEY, server);
            System.getProperties().put(MEDIA_REGISTRY_KEY, mediaServer);
            System.getProperties().put(SERVING_KEY, ApiServer.class);
            return actualPort;
        }
    }

    /**
     * The app fetches media over https only (FcmListenerService.onMMS, MessageAdapter.downloadAttachment),
     * so media links point at this https server. Its key is made here with the JDK's keytool, and the
     * JVM is told to trust it (javax.net.ssl.trustStore), as a device trusts a real server's certificate.
     */
    private static HttpsServer startMediaServer() {
        try {
            File store = File.createTempFile("stub-server", ".p12");
            store.delete();
            store.deleteOnExit();
            String password = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", password, "-alias", "media", "-keyalg", "EC",
                    "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST, "-validity", "30").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 0), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", new ApiServer());
            https.setExecutor(server.getExecutor());
            https.start();
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", password);
            return https;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in media server can't serve https", e);
        }
    }

    /** Where media links point: the https server, on this machine. */
    private static String mediaBase() {
        return "https://" + HOST + ":" + mediaServer.getAddress().getPort();
    }

    /** The port the server really listens on (PORT, unless that was busy). */
    public static int port() {
        return start();
    }

    /** Forgets all accounts, tokens, devices, recorded requests and settings. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            sessions.clear();
            refreshTokens.clear();
            devices.clear();
            requests.clear();
            passwordResets.clear();
            media.clear();
            playStoreVersion = "0";
            playStoreUpdateType = "NONE";
        }
        audioHeld.countDown();
    }

    /**
     * Creates an account (a phone line). planSku is one of basic, plus, bundle_monthly, bundle_yearly.
     * Returns the account; it starts unpaid and with no entitlements: only addEntitlement, or a purchase after
     * markPaid, grants one.
     */
    public static Account createAccount(String phoneNumber, String email, String password, String firstName,
                                        String lastName, String planSku) {
        synchronized (LOCK) {
            PlanDef plan = PLANS.get(planSku);
            if (plan == null) {
                throw new IllegalArgumentException("Unknown plan " + planSku + ", one of " + PLANS.keySet());
            }
            Account account = new Account("A" + IDS.incrementAndGet(), phoneNumber, email, password, firstName, lastName, planSku);
            accounts.put(account.accountId, account);
            return account;
        }
    }

    /** Marks the account (by phone number, e-mail or account id) as paid: purchases and plan changes go through. */
    public static void markPaid(String who) {
        account(who).paid = true;
    }

    /** Adds an entitlement (Entitlement enum name) to the account, as a completed purchase would. */
    public static void addEntitlement(String who, String entitlement) {
        synchronized (LOCK) {
            account(who).entitlements.add(entitlement);
        }
    }

    /** Sets the account's country (Country enum name, e.g. "ES"), as account info and SIP config report it. */
    public static void setCountry(String who, String country) {
        account(who).country = country;
    }

    /** Links a device id (IMEI/MEID/serial/guid) or SIM ICCID to the account, for device grants and identification. */
    public static void linkDevice(String who, String deviceIdOrIccid) {
        synchronized (LOCK) {
            devices.put(deviceIdOrIccid, account(who).accountId);
        }
    }

    /** Signs the account in as the app would, and returns {accessToken, refreshToken}. */
    public static String[] issueTokens(String who) {
        synchronized (LOCK) {
            Map<String, Object> token = newToken(account(who));
            return new String[]{(String) token.get("access_token"), (String) token.get("refresh_token")};
        }
    }

    /** Lets every access token of the account expire (the API then answers 401 "Expired accessToken"). */
    public static void expireTokens(String who) {
        synchronized (LOCK) {
            String id = account(who).accountId;
            sessions.replaceAll((k, s) -> s.accountId.equals(id) ? new Session(id, 0) : s);
        }
    }

    /** Leaves a voicemail from the given number; its audio is a short WAV the summary links to. */
    public static Voicemail addVoicemail(String who, String from) {
        Voicemail vm = new Voicemail(from, silentWav(1));
        account(who).voicemails.add(vm);
        return vm;
    }

    /** An SMS arrives for the account from the given number (unread). */
    public static Sms addIncomingSms(String who, String from, String body) {
        Account account = account(who);
        Sms sms = new Sms(from, account.phoneNumber, body, "G" + IDS.incrementAndGet(), null, false);
        account.messages.add(sms);
        return sms;
    }

    /** A call record for the account: outgoing to "other", or incoming from it; duration in seconds. */
    public static CallRecord addCall(String who, String other, boolean outgoing, long durationSeconds) {
        Account account = account(who);
        CallRecord call = outgoing ? new CallRecord(account.phoneNumber, other, true, durationSeconds)
                : new CallRecord(other, account.phoneNumber, false, durationSeconds);
        account.calls.add(call);
        return call;
    }

    /** The version /phone/market announces and how the app must take it (NONE, SUGGEST, FORCE). */
    public static void setPlayStoreVersion(String version, String updateType) {
        playStoreVersion = version;
        playStoreUpdateType = updateType;
    }

    /** The account by phone number, e-mail or account id. */
    public static Account account(String who) {
        synchronized (LOCK) {
            Account account = find(who);
            if (account == null) {
                throw new IllegalArgumentException("No account " + who);
            }
            return account;
        }
    }

    /** The SMS the account sent through the API, oldest first. */
    public static List<Sms> sentSms(String who) {
        List<Sms> out = new ArrayList<>();
        for (Sms sms : account(who).messages) {
            if (sms.outgoing) {
                out.add(sms);
            }
        }
        return out;
    }

    /** Every request the app sent since the last reset, oldest first. */
    public static List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to one path (without "/api"), e.g. "/phone/sendsms". */
    public static List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                out.add(request);
            }
        }
        return out;
    }

    /** E-mail addresses a password reset was asked for. */
    public static List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /**
     * Runs the server on its own, e.g. for the app started by hand. Arguments: accounts as
     * phone,email,password,first,last,plan (one per argument); they start unpaid.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = start();
        for (String arg : args) {
            String[] f = arg.split(",");
            Account account = createAccount(f[0], f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : "basic");
            System.out.println("account " + account.accountId + " " + account.phoneNumber + " " + account.email
                    + ", plan " + account.planSku + ", not paid, entitlements " + account.entitlements);
        }
        System.out.println("Stand-in API server on " + HOST + ":" + port);
        Thread.currentThread().join();
    }

    // ---- HTTP --------------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.startsWith("/api/")) {
                path = path.substring(4);
            }
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = exchange.getRequestMethod().toUpperCase(Locale.US);
            Map<String, String> query = parseUrlEncoded(uri.getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, form, files);
            } else if (body.length > 0) {
                form.put("", new String(body, StandardCharsets.UTF_8));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? null : v.get(0)));
            requests.add(new Request(method, path, query, form, headers));
            if (path.startsWith("/vm/audio/") && requests(path).size() > 1) {
                try {
                    audioHeld.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            Object result;
            synchronized (LOCK) {
                result = route(exchange, method, path, query, form, files);
            }
            if (result instanceof byte[]) {
                send(exchange, 200, (byte[]) result, path.endsWith(".wav") ? "audio/wav"
                        : path.endsWith(".png") ? "image/png" : "application/octet-stream");
            } else if (result instanceof Html) {
                send(exchange, 200, ((Html) result).text.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else if (result == null) {
                exchange.getResponseHeaders().set("Content-Length", "0");
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, 200, JSON.writeValueAsBytes(result), "application/json");
            }
        } catch (ApiError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", e.error);
            error.put("error_description", e.getMessage());
            send(exchange, e.status, JSON.writeValueAsBytes(error), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "server_error");
            error.put("error_description", String.valueOf(e));
            send(exchange, 500, JSON.writeValueAsBytes(error), "application/json");
        } finally {
            exchange.close();
        }
    }

    private static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private static Object route(HttpExchange exchange, String method, String path, Map<String, String> q,
                                Map<String, String> form, Map<String, byte[]> files) {
        String[] seg = path.substring(1).split("/");
        switch (method + " " + path) {
            case "POST /auth/token":
                return token(exchange.getRequestHeaders().getFirst("Authorization"), form);
            case "PUT /auth/account":
                return switchAccount(session(q), q.get("accountId"));
            case "GET /phone/account/info":
            case "GET /phone/v2/account/info":
                return accountInfo(session(q));
            case "GET /user/info":
                return userInfo(session(q));
            case "GET /phone/device/config":
            case "GET /phone/v2/device/config":
                return sipConfig(session(q));
            case "GET /phone/identification":
                return identification(q.get("device_meid"), q.get("deviceSid"));
            case "GET /phone/sim/identification":
                return simIdentification(q.get("iccid1"), q.get("iccid2"));
            case "GET /phone/push/register/token":
            case "GET /phone/v2/push/register/token":
                session(q).pushTokens.add(required(q, "pushToken"));
                return null;
            case "GET /phone/market":
                return map("version", playStoreVersion, "features", Collections.emptyList(), "updateType", playStoreUpdateType);
            case "GET /phone/balance":
                return balance(session(q));
            case "GET /bundle/plan/current":
                return currentBundle(session(q));
            case "GET /bundle/plan/available":
                return availableBundles(session(q));
            case "GET /entitlements":
                return new ArrayList<>(session(q).entitlements);
            case "GET /phone/offer/default":
                session(q);
                return offer("premium_voice");
            case "GET /phone/listsms":
                return listSms(session(q), q);
            case "POST /phone/sendsms":
                return sendSms(session(q), form, files);
            case "PUT /phone/sms/read":
                return flagSms(session(q), q.get("messageIds"), "read", Boolean.parseBoolean(q.get("read")));
            case "DELETE /phone/sms":
                return flagSms(session(q), q.get("messageIds"), "deleted", true);
            case "PUT /phone/sms/undelete":
                return flagSms(session(q), q.get("messageIds"), "deleted", false);
            case "GET /phone/calls":
                return listCalls(session(q), q);
            case "DELETE /phone/call":
                return flagCalls(session(q), q.get("callIds"), "deleted", true);
            case "PUT /phone/call/read":
                return flagCalls(session(q), q.get("callIds"), "read", Boolean.parseBoolean(q.get("read")));
            case "PUT /phone/call/undelete":
                return flagCalls(session(q), q.get("callIds"), "deleted", false);
            case "GET /phone/blocklist":
                return map("blockedNumbers", new ArrayList<>(session(q).blockedNumbers));
            case "PUT /phone/blocklist": {
                Account a = session(q);
                a.blockedNumbers.addAll(splitList(q.get("phoneNumbersToAdd")));
                return map("blockedNumbers", new ArrayList<>(a.blockedNumbers));
            }
            case "DELETE /phone/blocklist": {
                Account a = session(q);
                a.blockedNumbers.removeAll(splitList(q.get("phoneNumbersToRemove")));
                return map("blockedNumbers", new ArrayList<>(a.blockedNumbers));
            }
            case "GET /phone/getincomingcallpref":
                return map("usePV", session(q).usePremiumVoice);
            case "PUT /phone/setincomingcallpref":
                session(q).usePremiumVoice = Boolean.parseBoolean(required(q, "usePV"));
                return null;
            case "GET /phone/incomingAnonymousCallsDisabled":
                return map("incomingAnonymousCallsDisabled", session(q).incomingAnonymousCallsDisabled);
            case "PUT /phone/incomingAnonymousCallsDisabled":
                session(q).incomingAnonymousCallsDisabled = Boolean.parseBoolean(required(q, "incomingAnonymousCallsDisabled"));
                return null;
            case "GET /phone/userIdentity/confirmation": {
                Account a = session(q);
                return map("identityUploadComplete", !"ES".equals(a.country) || a.identity != null);
            }
            case "POST /phone/userIdentity2":
                return storeIdentity(session(q), form, files);
            case "GET /phone/ordernumber":
                return orderNumber(session(q), freeNumbers(q.get("area_code"), 1).get(0));
            case "GET /phone/dataCallCredit":
                session(q);
                return null;
            case "POST /user/password/reset":
                passwordResets.add(required(form, "email"));
                return null;
            case "GET /phone/vm/summary":
            case "GET /vm/summary":
                return vmSummary(session(q));
            case "GET /phone/vm/delete":
            case "GET /vm/delete":
                return deleteVoicemail(session(q), required(q, "url"), null);
            case "DELETE /phone/vm/delete/id":
                return deleteVoicemail(session(q), null, q.get("fileId") != null ? q.get("fileId") : q.get("recordingSid"));
            case "POST /phone/vmcustom": {
                Account a = session(q);
                String greeting = form.containsKey("vmgreeting") ? form.get("vmgreeting") : null;
                if (greeting == null || greeting.isEmpty()) {
                    throw new ApiError(400, "invalid_request", "vmgreeting missing");
                }
                a.voicemailGreeting = greeting;
                return null;
            }
            case "GET /phone/supportedCountries":
                return Arrays.asList("US", "ES", "GB");
            case "POST /user/location":
            case "POST /phone/report":
                session(q);
                return null;
            case "POST /phone/report/native":
                return null;
            case "GET /plans":
            case "GET /voiceplans":
                session(q);
                return planList();
            case "GET /plan":
            case "GET /voiceplan":
                return planJson(PLANS.get(session(q).planSku));
            case "GET /services":
                return serviceList(session(q), false);
            case "GET /service":
                return serviceList(session(q), true);
            default:
                break;
        }
        // routes with path values
        if (seg.length == 4 && method.equals("POST") && path.startsWith("/bundle/plan/replace/")) {
            return replaceBundle(session(q), seg[3]);
        }
        if (seg.length == 3 && method.equals("GET") && path.startsWith("/service/add/")) {
            return addService(session(q), seg[2]);
        }
        if (seg.length == 4 && method.equals("GET") && path.startsWith("/service/add/status/")) {
            Account a = session(q);
            return map("status", a.serviceOrders.getOrDefault(seg[3], "NOT_FOUND"));
        }
        if (seg.length == 3 && method.equals("GET") && path.startsWith("/plan/change/")) {
            return changePlan(session(q), seg[2]);
        }
        if (seg.length == 4 && method.equals("PUT") && path.startsWith("/plan/order/international/")) {
            return addService(session(q), seg[3]);
        }
        if (seg.length == 4 && method.equals("GET") && path.startsWith("/phone/offer/")) {
            session(q);
            int n = Integer.parseInt(seg[3]);
            List<Object> offers = new ArrayList<>();
            if (OFFER_GROUPS.containsKey(seg[2]) && n > 0) {
                offers.add(offer(seg[2]));
            }
            return map("offers", offers);
        }
        if (seg.length == 3 && method.equals("GET") && path.startsWith("/phone/getnumbers/")) {
            session(q);
            return freeNumbers(q.get("area_code"), Integer.parseInt(seg[2]));
        }
        if (seg.length == 3 && method.equals("PUT") && path.startsWith("/phone/ordernumber/")) {
            return orderNumber(session(q), seg[2]);
        }
        if (seg.length == 3 && method.equals("GET") && path.startsWith("/user/entitled/")) {
            return map("entitled", session(q).entitlements.contains(seg[2].toUpperCase(Locale.US)));
        }
        if (seg.length == 3 && method.equals("GET") && path.startsWith("/vm/audio/")) {
            for (Account a : accounts.values()) {
                for (Voicemail vm : a.voicemails) {
                    if (seg[2].equals(vm.fileId + ".wav")) {
                        return vm.audio;
                    }
                }
            }
            throw new ApiError(404, "not_found", "Not Found");
        }
        if (seg.length == 2 && method.equals("GET") && path.startsWith("/media/")) {
            byte[] bytes = media.get(seg[1]);
            if (bytes == null) {
                throw new ApiError(404, "attachment_not_found", "attachment not found on server");
            }
            return bytes;
        }
        if (method.equals("GET") && (path.startsWith("/web") || path.startsWith("/my")) && path.endsWith(".png")) {
            return solidPng(0x1E88E5);
        }
        if (method.equals("GET") && (path.startsWith("/web") || path.startsWith("/my"))) {
            String title = path.replaceAll("[<>&\"]", "");
            return new Html("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        }
        throw new ApiError(404, "not_found", "No route " + method + " " + path);
    }

    // ---- auth --------------------------------------------------------------------------------------------

    private static Object token(String authorization, Map<String, String> form) {
        checkClient(authorization);
        String grant = form.get("grant_type");
        if (grant == null) {
            throw new ApiError(400, "invalid_request", "Missing grant_type");
        }
        switch (grant) {
            case "password": {
                Account account = find(form.get("username"));
                if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
                    throw new ApiError(400, "invalid_grant", "Invalid user credentials");
                }
                return newToken(account);
            }
            case "refresh_token": {
                String accountId = refreshTokens.remove(form.get("refresh_token"));
                if (accountId == null || !accounts.containsKey(accountId)) {
                    throw new ApiError(400, "invalid_grant", "Invalid refresh token");
                }
                return newToken(accounts.get(accountId));
            }
            case "device_meid_only": {
                String accountId = null;
                for (String key : Arrays.asList(form.get("device_id"), form.get("deviceSid"), form.get("deviceSid2"))) {
                    if (key != null && devices.containsKey(key)) {
                        accountId = devices.get(key);
                        break;
                    }
                }
                if (accountId == null || !accounts.containsKey(accountId)) {
                    throw new ApiError(400, "invalid_grant", "Unknown device");
                }
                return newToken(accounts.get(accountId));
            }
            default:
                throw new ApiError(400, "unsupported_grant_type", "Unsupported grant type " + grant);
        }
    }

    private static void checkClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw new ApiError(401, "invalid_client", "Client authentication required");
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(401, "invalid_client", "Bad client credentials");
        }
        if (!CLIENTS.contains(sha256(credentials))) {
            throw new ApiError(401, "invalid_client", "Bad client credentials");
        }
    }

    private static Map<String, Object> newToken(Account account) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(access, new Session(account.accountId, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000));
        refreshTokens.put(refresh, account.accountId);
        return map("access_token", access, "refresh_token", refresh, "expires_in", TOKEN_LIFETIME_SECONDS,
                "token_type", "bearer", "scope", "read write");
    }

    private static Account session(Map<String, String> q) {
        String token = q.get("accessToken");
        if (token == null || token.isEmpty()) {
            throw new ApiError(401, "unauthorized", "You must supply an accessToken parameter");
        }
        Session session = sessions.get(token);
        if (session == null || !accounts.containsKey(session.accountId)) {
            throw new ApiError(401, "invalid_token", "Invalid accessToken: " + token);
        }
        if (session.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "invalid_token", "Expired accessToken: " + token);
        }
        return accounts.get(session.accountId);
    }

    private static Object switchAccount(Account current, String accountId) {
        Account target = accounts.get(accountId);
        if (target == null || current.email == null || !current.email.equalsIgnoreCase(target.email)) {
            throw new ApiError(403, "FORBIDDEN", "Account " + accountId + " is not yours");
        }
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().accountId.equals(current.accountId)) {
                e.setValue(new Session(target.accountId, e.getValue().expiresAt));
            }
        }
        return basicInfo(target);
    }

    // ---- account -----------------------------------------------------------------------------------------

    private static Map<String, Object> basicInfo(Account a) {
        return map("accountId", a.accountId, "accountName", a.firstName + " " + a.lastName, "phoneNumber", a.phoneNumber,
                "useType", "PHONE", "accountExternalRefId", "EXT-" + a.accountId);
    }

    private static Object accountInfo(Account a) {
        Map<String, Object> info = basicInfo(a);
        List<Object> lines = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(other.email)) {
                lines.add(basicInfo(other));
            }
        }
        PlanDef plan = PLANS.get(a.planSku);
        info.put("adsEnabled", false);
        info.put("accounts", lines);
        info.put("entitlements", new ArrayList<>(a.entitlements));
        info.put("email", a.email);
        info.put("firstName", a.firstName);
        info.put("lastName", a.lastName);
        info.put("dormant", a.dormant);
        info.put("daysUntilBillingDate", 30 - (int) ((System.currentTimeMillis() / 86400000L) % 30));
        // a line is active once it has its number (the SIP config is refused until then)
        info.put("accountStatusAndMessage", map("buttons", Collections.emptyList(), "code", 0, "message", "",
                "status", a.phoneNumber == null || a.phoneNumber.isEmpty() ? "PENDING" : "ACTIVE"));
        info.put("purchaseOption", a.paid ? "CAN_PURCHASE" : "CANNOT_PURCHASE");
        info.put("isCurrentPlanBundle", plan.bundle);
        info.put("brand", "TELVELIX");
        info.put("network", network(a));
        info.put("country", a.country);
        info.put("voiceplan", voicePlan(a, plan));
        info.put("vpnEmail", a.email);
        return info;
    }

    private static Object userInfo(Account a) {
        return map("accountId", a.accountId, "email", a.email, "firstName", a.firstName, "lastName", a.lastName,
                "phoneNumber", a.phoneNumber);
    }

    private static Object sipConfig(Account a) {
        Map<String, Object> settings = map("PREMIUM_VOICE_UPSELL_THRESHOLD", 3, "PREMIUM_VOICE_CALL_THRESHOLD", 2);
        // an account that has not ordered its number yet gets no usable config
        String status = a.phoneNumber == null || a.phoneNumber.isEmpty() ? "MISSING_PHONE_NUMBER" : "OK";
        return map("status", status, "externalId", "EXT-" + a.accountId, "accountName", a.firstName + " " + a.lastName,
                "server", HOST, "username", a.phoneNumber, "password", a.sipPassword, "message", "",
                "phoneNumber", a.phoneNumber, "country", a.country, "domainAppUrl", PUBLIC_BASE + "/web",
                "shouldEnableGalvilio", false, "settings", settings,
                "clientHandles", Arrays.asList("PHONE_CALLS", "MESSAGES"));
    }

    /** An identity document upload: the fields and at least one photo, or 400. */
    private static Object storeIdentity(Account a, Map<String, String> form, Map<String, byte[]> files) {
        for (String field : Arrays.asList("firstName", "lastName", "identityType", "identityNumber", "country")) {
            required(form, field);
        }
        if (files.isEmpty()) {
            throw new ApiError(400, "invalid_request", "identity document photo missing");
        }
        a.identity = new LinkedHashMap<>(form);
        return map("status", "OK", "firstName", form.get("firstName"), "lastName", form.get("lastName"),
                "identityType", form.get("identityType"), "identityNumber", form.get("identityNumber"),
                "country", form.get("country"), "files", new ArrayList<>(files.keySet()), "message", "");
    }

    private static Object identification(String deviceMeid, String deviceSid) {
        boolean known = (deviceMeid != null && devices.containsKey(deviceMeid)) || (deviceSid != null && devices.containsKey(deviceSid));
        return map("device_info", known ? "PHONE_ACCOUNT" : "PHONE_NO_ACCOUNT");
    }

    private static Object simIdentification(String iccid1, String iccid2) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String iccid : Arrays.asList(iccid1, iccid2)) {
            if (iccid != null) {
                boolean known = devices.containsKey(iccid);
                result.put(iccid, map("networks", known ? Collections.singletonList(network(accounts.get(devices.get(iccid))))
                        : Collections.emptyList(), "fpop", known));
            }
        }
        return map("result", result);
    }

    /** The carrier network of the account's country: FOGG in Spain (the app pairs the two), SPRINT elsewhere. */
    private static String network(Account a) {
        return "ES".equals(a.country) ? "FOGG" : "SPRINT";
    }

    // ---- plans, bundles, services ----------------------------------------------------------------------------

    private static Map<String, Object> voicePlan(Account a, PlanDef plan) {
        long usedSeconds = 0;
        for (CallRecord call : a.calls) {
            if (call.outgoing) {
                usedSeconds += call.duration;
            }
        }
        long sentSms = 0;
        for (Sms sms : a.messages) {
            if (sms.outgoing) {
                sentSms++;
            }
        }
        // premium voice: the service's calling time, less what the account's outgoing calls used
        long premiumSeconds = a.entitlements.contains("PREMIUM_VOICE") ? PREMIUM_VOICE_SECONDS : 0;
        Map<String, Object> balance = map(
                "remainingMinutes", Math.max(0, (plan.baseSeconds - usedSeconds) / 60),
                "remainingSMS", Math.max(0, plan.baseSms - sentSms),
                "remainingPremiumMinutes", Math.max(0, (premiumSeconds - usedSeconds) / 60),
                "unlimitedVoice", plan.unlimited, "unlimitedText", plan.unlimited, "unlimitedData", false);
        return map("type", "VOICE_PLAN", "sku", plan.sku, "name", plan.name, "description", plan.name + " plan",
                "price", plan.price, "period", plan.period.equals("YEARLY") ? "ANNUAL" : plan.period, "balance", balance,
                "baseSeconds", plan.baseSeconds, "baseSMS", plan.baseSms, "basePremiumSeconds", premiumSeconds,
                "unlimitedVoice", plan.unlimited, "unlimitedText", plan.unlimited,
                "countries", Collections.singletonList("US"), "voicePlanType", "MAIN");
    }

    private static Object balance(Account a) {
        PlanDef plan = PLANS.get(a.planSku);
        Map<String, Object> data = map("type", "DATA_PLAN", "sku", plan.sku + "_data", "name", plan.name + " Data",
                "description", "Data", "price", BigDecimal.ZERO, "period", "MONTHLY",
                "balance", map("remainingData", plan.baseData, "remainingDataPercent", 100, "dataUsed", 0),
                "baseData", plan.baseData, "unlimitedData", false);
        return Arrays.asList(voicePlan(a, plan), data);
    }

    private static Map<String, Object> bundleInfo(PlanDef plan) {
        return map("name", plan.name, "sku", plan.sku, "shortDescription", plan.name + ": unlimited talk and text",
                "features", "<ul><li>Unlimited talk and text</li><li>" + (plan.baseData >> 30) + " GB data</li></ul>",
                "price", plan.price, "period", plan.period);
    }

    private static Object currentBundle(Account a) {
        PlanDef plan = PLANS.get(a.planSku);
        if (!plan.bundle) {
            throw new ApiError(404, "not_found", "No bundle plan on this account");
        }
        return bundleInfo(plan);
    }

    private static Object availableBundles(Account a) {
        List<Object> out = new ArrayList<>();
        for (PlanDef plan : PLANS.values()) {
            if (plan.bundle) {
                out.add(bundleInfo(plan));
            }
        }
        return out;
    }

    private static void requirePaid(Account a) {
        if (!a.paid) {
            throw new ApiError(402, "payment_required", "No payment method on file for this account");
        }
    }

    private static Object replaceBundle(Account a, String sku) {
        PlanDef plan = PLANS.get(sku);
        if (plan == null || !plan.bundle) {
            throw new ApiError(404, "not_found", "Unknown bundle " + sku);
        }
        requirePaid(a);
        a.entitlements.removeAll(PLANS.get(a.planSku).entitlements);
        a.planSku = sku;
        a.entitlements.addAll(plan.entitlements);
        return map("success", true);
    }

    /** A plan as the account screens list it (/plans, /voiceplans, /plan, /voiceplan). */
    private static Map<String, Object> planJson(PlanDef plan) {
        return map("id", planId(plan), "name", plan.name, "shortDescription", plan.name + " plan", "price", plan.price,
                "period", plan.period, "sku", plan.sku,
                "features", "<ul><li>" + (plan.unlimited ? "Unlimited" : String.valueOf(plan.baseSeconds / 60))
                        + " minutes</li><li>" + (plan.baseData >> 30) + " GB data</li></ul>");
    }

    /** A plan's numeric id (the app reads plan ids as numbers): its place in the catalog, from 1. */
    private static int planId(PlanDef plan) {
        return new ArrayList<>(PLANS.keySet()).indexOf(plan.sku) + 1;
    }

    private static Object planList() {
        List<Object> out = new ArrayList<>();
        for (PlanDef plan : PLANS.values()) {
            if (!plan.bundle) {
                out.add(planJson(plan));
            }
        }
        return out;
    }

    private static Object changePlan(Account a, String id) {
        PlanDef plan = PLANS.values().stream().filter(each -> String.valueOf(planId(each)).equals(id)).findFirst().orElse(null);
        if (plan == null || plan.bundle) {
            throw new ApiError(404, "not_found", "Unknown plan " + id);
        }
        requirePaid(a);
        a.entitlements.removeAll(PLANS.get(a.planSku).entitlements);
        a.planSku = plan.sku;
        a.entitlements.addAll(plan.entitlements);
        return map("success", true);
    }

    /** Services on sale the account hasn't bought (bought false), or its bought ones, each wrapped as {"service":{..}}. */
    private static Object serviceList(Account account, boolean bought) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : SERVICES.entrySet()) {
            String[] service = e.getValue();
            Map<String, Object> json = map("id", e.getKey(), "name", service[1], "shortDescription", service[1],
                    "price", new BigDecimal(service[2]), "period", "MONTHLY", "sku", e.getKey(),
                    "features", "<p>" + service[1] + "</p>", "imageUrl", "/web/offers/" + e.getKey() + ".png");
            if (bought == "COMPLETE".equals(account.serviceOrders.get(e.getKey()))) {
                out.add(bought ? map("service", json) : json);
            }
        }
        return out;
    }

    private static Object addService(Account a, String sku) {
        String[] service = SERVICES.get(sku);
        if (service == null) {
            throw new ApiError(403, "FORBIDDEN", "Service " + sku + " is not sold yet");
        }
        requirePaid(a);
        a.entitlements.add(service[0]);
        a.serviceOrders.put(sku, "COMPLETE");
        return map("timePurchased", System.currentTimeMillis(),
                "service", map("sku", sku, "name", service[1], "price", new BigDecimal(service[2])));
    }

    private static Object offer(String group) {
        String sku = OFFER_GROUPS.get(group);
        return map("productSku", sku, "enabled", true, "imagePath", PUBLIC_BASE + "/web/offers/" + sku + ".png",
                "imageURL", PUBLIC_BASE + "/web/offers/" + sku + ".png", "purchaseType", "API_DIRECT",
                "purchasePath", "/service/add/" + sku, "detailsPath", "/web/offers/" + sku,
                "queryParams", new LinkedHashMap<>());
    }

    // ---- numbers -------------------------------------------------------------------------------------------

    private static List<String> freeNumbers(String areaCode, int count) {
        String area = areaCode != null && areaCode.matches("\\d{3}") ? areaCode : "555";
        Set<String> taken = new LinkedHashSet<>();
        for (Account a : accounts.values()) {
            taken.add(a.phoneNumber);
        }
        List<String> out = new ArrayList<>();
        for (int line = 100; out.size() < count && line < 10000; line++) {
            String number = "1" + area + "555" + String.format(Locale.US, "%04d", line);
            if (!taken.contains(number) && !taken.contains("+" + number)) {
                out.add(number);
            }
        }
        return out;
    }

    private static Object orderNumber(Account a, String number) {
        for (Account other : accounts.values()) {
            if (other != a && number.equals(other.phoneNumber)) {
                throw new ApiError(409, "number_taken", "Number " + number + " is no longer available");
            }
        }
        a.phoneNumber = number;
        return map("phoneNumber", number, "status", "ACTIVE");
    }

    // ---- messages, calls, voicemail ----------------------------------------------------------------------------

    private static Map<String, Object> smsJson(Sms s) {
        return map("id", s.id, "body", s.body, "date", s.date, "modificationDate", s.modificationDate, "from", s.from,
                "to", s.to, "groupId", s.groupId, "mediaFileUrl", s.mediaFileUrl, "read", s.read, "deleted", s.deleted,
                "recipients", Collections.singletonList(s.to));
    }

    private static Object listSms(Account a, Map<String, String> q) {
        Long start = q.get("startDate") != null ? Long.valueOf(q.get("startDate")) : null;
        Long end = q.get("endDate") != null ? Long.valueOf(q.get("endDate")) : null;
        boolean outgoing = Boolean.parseBoolean(q.get("includeOutgoing"));
        boolean deleted = Boolean.parseBoolean(q.get("includeDeleted"));
        boolean read = Boolean.parseBoolean(q.get("includeRead"));
        // phoneNumber names the line (the account's own number, or another line of the same customer)
        Account line = a;
        String number = q.get("phoneNumber");
        if (number != null && !number.isEmpty() && !sameNumber(number, a.phoneNumber)) {
            line = null;
            for (Account other : accounts.values()) {
                if (sameNumber(number, other.phoneNumber) && a.email != null && a.email.equalsIgnoreCase(other.email)) {
                    line = other;
                }
            }
            if (line == null) {
                throw new ApiError(403, "FORBIDDEN", "Number " + number + " is not a line of this account");
            }
        }
        List<Object> out = new ArrayList<>();
        for (Sms s : line.messages) {
            if ((start != null && s.modificationDate < start) || (end != null && s.modificationDate > end)
                    || (s.outgoing && !outgoing) || (s.deleted && !deleted) || (!s.outgoing && s.read && !read)) {
                continue;
            }
            out.add(smsJson(s));
        }
        return map("messages", out);
    }

    private static Object sendSms(Account a, Map<String, String> form, Map<String, byte[]> files) {
        List<String> to = splitList(required(form, "to_numbers"));
        String body = form.getOrDefault("message_body", "");
        String mediaUrl = null;
        if (!files.isEmpty()) {
            if (!a.entitlements.contains("MMS")) {
                // the error the app reads as a missing MMS entitlement (ServiceConnectionManager.sendSMS)
                throw new ApiError(402, "missing_entitlement", "MMS is not part of this account");
            }
            String part = files.keySet().iterator().next();
            String filename = form.getOrDefault(part, "");
            // the link keeps the file's extension, by which the app tells a picture from other files
            String id = UUID.randomUUID() + (filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "");
            media.put(id, files.get(part));
            mediaUrl = mediaBase() + "/media/" + id;
        }
        if (to.isEmpty()) {
            throw new ApiError(400, "invalid_request", "to_numbers missing");
        }
        String groupId = "G" + IDS.incrementAndGet();
        Sms first = null;
        for (String number : to) {
            Sms sms = new Sms(a.phoneNumber, number, body, groupId, mediaUrl, true);
            a.messages.add(sms);
            first = first == null ? sms : first;
            for (Account other : accounts.values()) {
                if (other != a && sameNumber(number, other.phoneNumber) && !other.blockedNumbers.contains(a.phoneNumber)) {
                    other.messages.add(new Sms(a.phoneNumber, other.phoneNumber, body, groupId, mediaUrl, false));
                }
            }
        }
        return map("groupId", groupId, "mediaFileUrl", mediaUrl, "messageId", first.id);
    }

    private static Object flagSms(Account a, String ids, String flag, boolean value) {
        List<String> wanted = splitList(ids);
        for (Sms s : a.messages) {
            if (wanted.contains(s.id)) {
                if (flag.equals("read")) {
                    s.read = value;
                } else {
                    s.deleted = value;
                }
                s.modificationDate = System.currentTimeMillis();
            }
        }
        return null;
    }

    private static Object listCalls(Account a, Map<String, String> q) {
        Long start = q.get("startDate") != null ? Long.valueOf(q.get("startDate")) : null;
        Long end = q.get("endDate") != null ? Long.valueOf(q.get("endDate")) : null;
        List<Object> out = new ArrayList<>();
        for (CallRecord c : a.calls) {
            if ((start != null && c.date < start) || (end != null && c.date > end)
                    || (c.outgoing && !Boolean.parseBoolean(q.get("includeOutgoing")))
                    || (!c.outgoing && !Boolean.parseBoolean(q.get("includeIncoming")))
                    || (c.deleted && !Boolean.parseBoolean(q.get("includeDeleted")))
                    || (c.read && !c.outgoing && !Boolean.parseBoolean(q.get("includeRead")))) {
                continue;
            }
            out.add(map("id", c.id, "from", c.from, "to", c.to, "date", c.date, "duration", c.duration,
                    "outgoing", c.outgoing, "read", c.read, "deleted", c.deleted));
        }
        return map("calls", out);
    }

    private static Object flagCalls(Account a, String ids, String flag, boolean value) {
        List<String> wanted = splitList(ids);
        for (CallRecord c : a.calls) {
            if (wanted.contains(c.id)) {
                if (flag.equals("read")) {
                    c.read = value;
                } else {
                    c.deleted = value;
                }
            }
        }
        return null;
    }

    private static Object vmSummary(Account a) {
        if (!a.entitlements.contains("VOICEMAIL")) {
            throw new ApiError(402, "payment_required", "Visual voicemail is not part of this account");
        }
        List<Object> list = new ArrayList<>();
        for (Voicemail vm : a.voicemails) {
            list.add(map("vm", map("url", vm.getUrl(), "fileId", vm.fileId, "recordingSid", vm.recordingSid,
                    "from", vm.from, "tstamp", vm.tstamp)));
        }
        return map("vmList", list);
    }

    private static Object deleteVoicemail(Account a, String url, String id) {
        for (Voicemail vm : a.voicemails) {
            if ((url != null && url.equals(vm.getUrl())) || (id != null && (id.equals(vm.fileId) || id.equals(vm.recordingSid)))) {
                a.voicemails.remove(vm);
                return null;
            }
        }
        throw new ApiError(404, "not_found", "No such voicemail");
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    private static Account find(String who) {
        if (who == null) {
            return null;
        }
        Account byId = accounts.get(who);
        if (byId != null) {
            return byId;
        }
        for (Account a : accounts.values()) {
            if ((a.email != null && a.email.equalsIgnoreCase(who.trim())) || sameNumber(who, a.phoneNumber)) {
                return a;
            }
        }
        return null;
    }

    /** Same phone number, ignoring formatting and a leading US country code 1. */
    private static boolean sameNumber(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String da = a.replaceAll("\\D", ""), db = b.replaceAll("\\D", "");
        if (da.isEmpty() || db.isEmpty()) {
            return false;
        }
        if (da.length() == 11 && da.startsWith("1")) {
            da = da.substring(1);
        }
        if (db.length() == 11 && db.startsWith("1")) {
            db = db.substring(1);
        }
        return da.equals(db);
    }

    private static List<String> splitList(String value) {
        List<String> out = new ArrayList<>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new ApiError(400, "invalid_request", "Missing parameter " + name);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            out.put((String) keyValues[i], keyValues[i + 1]);
        }
        return out;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG of one colour (offer and service images). */
    private static byte[] solidPng(int rgb) {
        try {
            int size = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(compressed)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
            header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            pngChunk(png, "IHDR", header.array());
            pngChunk(png, "IDAT", compressed.toByteArray());
            pngChunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A mono 8 kHz 16-bit PCM WAV of the given seconds of silence. */
    private static byte[] silentWav(int seconds) {
        int dataLength = 8000 * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeLe(out, 36 + dataLength, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, 8000, 4);
        writeLe(out, 16000, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, dataLength, 4);
        out.write(new byte[dataLength], 0, dataLength);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static Map<String, String> parseUrlEncoded(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** Splits a multipart/form-data body: text parts into form, parts with a filename into files (and their filename into form). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    form.put(name, filename);
                } else {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.US).startsWith("content-disposition")) {
                for (String p : line.split(";")) {
                    p = p.trim();
                    if (p.startsWith(param + "=")) {
                        return p.substring(param.length() + 1).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * PORT is held by another process (e.g. another developer's test run): send this JVM's HTTP requests for
     * 127.0.0.1:PORT through the server's real port, which answers them as a proxy would.
     */
    private static void routeThroughProxy(int realPort) {
        final ProxySelector previous = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HOST, realPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("http".equalsIgnoreCase(uri.getScheme()) && HOST.equals(uri.getHost()) && uri.getPort() == PORT) {
                    return Collections.singletonList(proxy);
                }
                return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                if (previous != null) {
                    previous.connectFailed(uri, sa, ioe);
                }
            }
        });
    }
}
