package com.telvelix.acl2;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.telvelix.acl2.common.AuthTokenStorage;
import com.telvelix.acl2.common.Authorizer;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Base service to implement in order to access the API.
 */
public abstract class BaseTelveLixApiService extends Service {

    /** The API, built once by {@link #getService(Context)} and shared with the requests. */
    public static TelveLix telveLixApiService;

    private static final String APP_ID_VERSION = "appIdVersion";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String USER_AGENT_PROPERTY = "http.agent";
    /** Client-side hints the API methods send: whether, and how long (ms), a response may be cached. */
    private static final String APPLY_RESPONSE_CACHE_HEADER = "ApplyResponseCache";
    private static final String CACHE_AGE_HEADER = "CacheAge";
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private Context appContext;
    private TelveLix service;
    private Retrofit restAdapter;
    private Cache cache;

    /**
     * Builds the {@link ObjectMapper} used for request and response serialization.
     *
     * @return new default instance of Jackson object mapper but with Field visibility enabled.
     */
    public static ObjectMapper getObjectMapper() {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Lets Jackson read and write private fields directly, so models need no getters or
        // setters.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Ignoring unknown properties keeps older clients working when the server adds fields to a
        // response.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An enum constant this client doesn't know becomes null instead of failing the whole
        // response.
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        return objectMapper;
    }

    public abstract String getAppName();

    public abstract String getAppSecret();

    public abstract String getVersionPrefix();

    public abstract String getServerUrl();

    /**
     * Returns null by default, so authorized requests are handed a null authorizer unless a
     * subclass overrides this.
     */
    public Authorizer getAuthorizer() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * The API. Works on an instance that never went through onCreate: the context given here
     * builds the rest adapter on first use.
     */
    public TelveLix getService(Context context) {
        if (service == null) {
            if (appContext == null && context != null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
            service = getRestAdapter().create(TelveLix.class);
            telveLixApiService = service;
        }
        return service;
    }

    /**
     * Builds the rest adapter on first use: an OkHttp client with the response cache, the
     * appIdVersion interceptor and the certificate pin, and the Jackson converter.
     */
    public Retrofit getRestAdapter() {
        if (restAdapter == null) {
            Context context = getContext();
            final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                    .readTimeout(60000, TimeUnit.MILLISECONDS);
            // Only hosts matching the wildcard are pinned; connections to any other host skip the pin
            // check.
            final CertificatePinner certificatePinner = new CertificatePinner.Builder().add("*.mobile-service.example", "sha256/KStZbs5yY84wZnKPR15ddHbfMtme93sZpciSFfftcIg=").build();
            httpBuilder.certificatePinner(certificatePinner);
            if (context != null && context.getCacheDir() != null) {
                cache = new Cache(new File(context.getCacheDir(), "telvelix-api"), CACHE_SIZE);
                httpBuilder.cache(cache);
            }
            // The version name is computed once here and reused for every request.
            httpBuilder.addInterceptor(new AppIdVersionInterceptor(getVersionName(context)));
            // A call that asks for no cached response (ApplyResponseCache: false) goes to the server.
            httpBuilder.addInterceptor(chain -> {
                Request request = chain.request();
                if ("false".equalsIgnoreCase(request.header(APPLY_RESPONSE_CACHE_HEADER))) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                }
                return chain.proceed(request);
            });
            httpBuilder.addNetworkInterceptor(new ResponseCacheInterceptor());

            String serverUrl = getServerUrl();
            // Retrofit 2 takes a base url ending in "/"; the API paths start with "/" and so
            // resolve against the host.
            if (!serverUrl.endsWith("/")) {
                serverUrl += "/";
            }
            // Callbacks of enqueued calls run on the main thread, as Retrofit delivers them on a device.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            restAdapter = new Retrofit.Builder()
                    .baseUrl(serverUrl)
                    .client(httpBuilder.build())
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(JacksonConverterFactory.create(getObjectMapper()))
                    .build();
        }
        return restAdapter;
    }

    /**
     * The HTTP response cache, or null while the rest adapter is not built and no context is known.
     */
    public Cache getCache() {
        if (cache == null && getContext() != null) {
            getRestAdapter();
        }
        return cache;
    }

    /**
     * Prepares a request before its call is made: token storage, app credentials, version prefix
     * and the API. An authorized request also gets the authorizer, and when no access token is
     * stored yet one is fetched (refresh token, else the authorizer) before this returns.
     */
    public void addRequest(Object request, Context context) {
        if (request instanceof TokenBasedRequest) {
            final TokenBasedRequest<?> tokenBasedRequest = (TokenBasedRequest<?>) request;
            tokenBasedRequest.setAuthTokenStorage(getAuthTokenStorage(context));
            tokenBasedRequest.setLogin(getAppName());
            tokenBasedRequest.setSecret(getAppSecret());
            tokenBasedRequest.setPrefixType(getVersionPrefix());
            tokenBasedRequest.setService(getService(context));
        }

        if (request instanceof AuthorizedRequest) {
            final AuthorizedRequest<?> authorizedRequest = (AuthorizedRequest<?>) request;
            authorizedRequest.setAuthorizer(getAuthorizer());
            if (authorizedRequest.getAuthTokenStorage().getAccessToken() == null) {
                // Network work stays off the caller's (possibly main) thread; the caller waits.
                Thread thread = new Thread(() -> {
                    try {
                        authorizedRequest.loadDataFromNetwork();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    protected AuthTokenStorage getAuthTokenStorage(Context context) {
        return new SharedPreferencesAuthTokenStorage(context != null ? context : getContext());
    }

    /**
     * Version name sent as appIdVersion: the prefix immediately followed by the installed
     * versionName, e.g. "phone." and "3.2" give "phone.3.2".
     */
    protected String getVersionName(Context context) {
        try {
            return getVersionPrefix() + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exp) {
            // The app is looking up its own package, so a missing package is treated as
            // unrecoverable.
            throw new RuntimeException("Can't build version name", exp);
        }
    }

    private Context getContext() {
        if (appContext == null && getBaseContext() != null) {
            appContext = getApplicationContext();
        }
        return appContext;
    }

    /**
     * Adds appIdVersion into every request done by REST, and the platform's HTTP agent.
     */
    private static class AppIdVersionInterceptor implements Interceptor {
        private final String versionName;

        AppIdVersionInterceptor(String versionName) {
            this.versionName = versionName;
        }

        @Override
        public Response intercept(Chain chain) throws java.io.IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().addQueryParameter(APP_ID_VERSION, versionName).build();
            Request.Builder builder = request.newBuilder().url(url);
            String agent = System.getProperty(USER_AGENT_PROPERTY);
            if (agent != null) {
                builder.header(USER_AGENT_HEADER, agent);
            }
            return chain.proceed(builder.build());
        }
    }

    /**
     * Reads the cache hints off the request (they never reach the server) and, when
     * ApplyResponseCache is true, lets the response be cached for CacheAge milliseconds.
     */
    private static class ResponseCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws java.io.IOException {
            Request request = chain.request();
            boolean apply = Boolean.parseBoolean(request.header(APPLY_RESPONSE_CACHE_HEADER));
            String age = request.header(CACHE_AGE_HEADER);
            Response response = chain.proceed(request.newBuilder()
                    .removeHeader(APPLY_RESPONSE_CACHE_HEADER).removeHeader(CACHE_AGE_HEADER).build());
            if (apply && age != null && response.isSuccessful()) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(age));
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "private, max-age=" + seconds)
                        .build();
            }
            return response;
        }
    }
}
