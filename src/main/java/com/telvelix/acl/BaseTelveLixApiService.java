package com.telvelix.acl;

import android.app.Application;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.telvelix.acl.common.AppIdVersionRequestInterceptor;
import com.telvelix.acl.common.AuthTokenStorage;
import com.telvelix.acl.common.Authorizer;
import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.common.ExceptionHandler;
import com.telvelix.acl.common.TelveLixErrorHandler;
import com.telvelix.acl.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.telvelix.acl.requests.auth.TokenBasedRequest;
import com.jakewharton.retrofit.Ok3Client;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

/**
 * Base service to implement in order to access the API.
 */
public abstract class BaseTelveLixApiService extends RetrofitGsonSpiceService {
    /**
     * Builds the {@link ObjectMapper} used for request and response serialization and for the cache.
     *
     * @return new default instance of Jackson object mapper but with Field visibility enabled.
     */
    public static ObjectMapper getObjectMapper() {
        // A new mapper is built on every call, so the rest adapter and the cache persister each
        // hold their own instance with identical settings.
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

    /**
     * Registers the {@link TelveLix} retrofit interface. Override this and call {@link #addRetrofitInterface(Class)}
     * to add your own interfaces.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Keep adding retrofit interfaces your app calls
        addRetrofitInterface(TelveLix.class);
    }

    protected AuthTokenStorage getAuthTokenStorage() {
        return new SharedPreferencesAuthTokenStorage(getApplication());
    }

    protected RestAdapter.LogLevel getLogLevel() {
        return RestAdapter.LogLevel.NONE;
    }

    /**
     * Generate a versionName for current project used for AppIdVersion.
     *
     * @return versionName
     */
    protected String getVersionName() {
        try {
            // The result is the prefix immediately followed by the installed versionName; a prefix
            // "android-" with version "3.2" yields "android-3.2".
            return getVersionPrefix() + getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exp) {
            // The app is looking up its own package, so a missing package is treated as
            // unrecoverable.
            throw new RuntimeException("Can't build version name", exp);
        }
    }

    protected abstract String getAppName();

    protected abstract String getAppSecret();

    protected abstract String getVersionPrefix();

    /**
     * Returns null by default, so authorized requests are handed a null authorizer unless a
     * subclass overrides this.
     */
    protected Authorizer getAuthorizer() {
        return null;
    }

    /**
     * Builds the rest adapter with a certificate-pinned OkHttp client, the appIdVersion interceptor,
     * the Jackson converter and the common error handler.
     */
    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
                .readTimeout(60000, TimeUnit.MILLISECONDS);
        // Only hosts matching the wildcard are pinned; connections to any other host skip the pin
        // check.
        final CertificatePinner certificatePinner = new CertificatePinner.Builder().add("*.mobile-service.example", "sha256/KStZbs5yY84wZnKPR15ddHbfMtme93sZpciSFfftcIg=").build();

        httpBuilder.certificatePinner(certificatePinner);
        final OkHttpClient client = httpBuilder.build();
        // The version name is computed once here and reused by the interceptor for every request.
        return super.createRestAdapterBuilder().setRequestInterceptor(new AppIdVersionRequestInterceptor(getVersionName())).setConverter(
                new JacksonConverter(getObjectMapper())).setErrorHandler(new TelveLixErrorHandler()).setClient(new Ok3Client(client)).setLogLevel(getLogLevel());
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        final SpiceRequest<?> currentRequest = request.getSpiceRequest();
        // Credentials and token storage are injected just before the request is queued, so
        // requests never need to carry them when they are created.
        if (currentRequest instanceof TokenBasedRequest) {
            final TokenBasedRequest<?> tokenBasedRequest = (TokenBasedRequest<?>) currentRequest;
            tokenBasedRequest.setAuthTokenStorage(getAuthTokenStorage());
            tokenBasedRequest.setLogin(getAppName());
            tokenBasedRequest.setSecret(getAppSecret());
            tokenBasedRequest.setPrefixType(getVersionPrefix());
        }

        if (currentRequest instanceof AuthorizedRequest) {
            final Authorizer authorizer = getAuthorizer();
            ((AuthorizedRequest) currentRequest).setAuthorizer(authorizer);
        }
        // The listener set may be null when a request is added without listeners.
        if (listRequestListener != null) {
            for (final RequestListener<?> listener : listRequestListener) {
                if (listener instanceof BaseRequestListener) {
                    ((BaseRequestListener<?>) listener).setExceptionHandlers(getExceptionHandlers());
                }
            }
        }
        // Runs only after injection so the request and its listeners are fully configured before
        // execution.
        super.addRequest(request, listRequestListener);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        final CacheManager cacheManager = new CacheManager();
        // The cache uses the same Jackson settings as the network layer, so cached objects
        // round-trip the same way.
        cacheManager.addPersister(new RetrofitObjectPersisterFactory(application, new JacksonConverter(getObjectMapper()), getCacheFolder()));
        return cacheManager;
    }

    /**
     * Exception handlers that will call in sequence and ask if they can handle the error. First in the list of exception handler that returns true will make the
     * event to be consumed.
     *
     * @return Empty list by default, override this if you want to return your custom list of exception handlers.
     */
    protected List<ExceptionHandler> getExceptionHandlers() {
        return Collections.emptyList();
    }
}
