/*
 * Fetches the certificate bundle with one HTTP POST per run and reports the outcome through three
 * abstract callbacks that a subclass implements. Each run posts a JSON body carrying the stored
 * id, reads a size-capped and possibly gzip-encoded reply, and on status 200 passes its caCert,
 * cert and key strings to fetchCertSucceeded; every other outcome goes to one of the
 * fetchCertFailed overloads. setSocketFactory picks the plain socket factory used for later
 * connections, and customSSLSocketFactory layers TLS on top of sockets from that same factory. The
 * pool is emptied after every run, so the next run connects afresh with whichever factory is
 * current.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Handles fetching of the certificate from a specific URL endpoint.
 * <p>
 * Depending on the response, {@link #fetchCertSucceeded} or
 * {@link #fetchCertFailed} will be called.
 * </p>
 */
public abstract class FetchCert extends ScheduledRunnable {
    private static final String TAG = FetchCert.class.getName();

    /**
     * Upper limit on response characters; getHttpResponseBody also sizes its read buffer from this
     * value.
     */
    private static final long MAX_BYTES = 1048576L;

    private final String url;

    private final String id;

    private static final MediaType MEDIA_TYPE_APP_JSON = MediaType.parse("application/json");

    /**
     * Shared template client, built by the first constructor call and cloned by every instance
     * afterwards.
     */
    private static OkHttpClient defaultHttpClient = null;

    private final OkHttpClient httpClient;


    /**
     * Create the fetch cert http request.
     * @param sm Our logical manager that handles async requests.
     * @param addr URL to request the certificate from.
     * @param uuid Identifier sent with the request.
     */
    public FetchCert(ServiceWorker sm, String addr, String uuid) {
        super(sm);

        // Only the first instance configures the template, so the 5-second timeouts and the empty
        // pool apply to every clone made later.
        if (defaultHttpClient == null) {
            defaultHttpClient = new OkHttpClient();

            defaultHttpClient.setConnectTimeout(5L, TimeUnit.SECONDS);
            defaultHttpClient.setReadTimeout(5L, TimeUnit.SECONDS);
            defaultHttpClient.setWriteTimeout(5L, TimeUnit.SECONDS);

            // The pool keeps zero idle connections, so connections are not reused between
            // attempts.
            defaultHttpClient.setConnectionPool(new ConnectionPool(0, 1L));
        }

        this.url = addr;

        this.id = uuid;

        // Each instance works on its own clone, so setSocketFactory changes this instance's client
        // and not the shared template.
        this.httpClient = defaultHttpClient.clone();
    }


    public String getUrl() {
        return this.url;
    }

    public SocketFactory getSocketFactory() {
        return this.httpClient.getSocketFactory();
    }

    /**
     * A non-null factory also installs customSSLSocketFactory, so HTTPS connections run over
     * sockets from the same factory; null clears both factories.
     */
    public void setSocketFactory(SocketFactory sf) {
        this.httpClient.setSocketFactory(sf);
        if (sf != null) {
            this.httpClient.setSslSocketFactory(customSSLSocketFactory);
        } else {
            this.httpClient.setSslSocketFactory(null);
        }
    }


    @Override
    public void run() {
        try {
            JSONObject j = new JSONObject();
            j.put("id", id);

            Request.Builder reqBuilder = new Request.Builder()
                                                .url(url)
                                                .post(RequestBody.create(MEDIA_TYPE_APP_JSON, j.toString()));

            Request req = reqBuilder.build();

            Logger.d(TAG, "Starting FetchCert request to url: " + url);

            Response resp = httpClient.newCall(req).execute();

            // A missing caCert, cert or key field makes getString throw, which is reported through
            // fetchCertFailed(Exception) instead of a success.
            if (resp.code() == 200) {
                JSONObject jsonResp = new JSONObject(getHttpResponseBody(resp));

                String ca = jsonResp.getString("caCert");
                String cert = jsonResp.getString("cert");
                String key = jsonResp.getString("key");

                Logger.d(TAG, "FetchCert request succeeded");

                //let CertManager callback know that this succeeded, so it can write the values out to a file
                //and let whatever's using CertManager know they can get the cert values out.
                fetchCertSucceeded(ca, cert, key);
            } else {
                Logger.e(TAG, "FetchCert request failed with HTTP status code: " + resp.code());

                fetchCertFailed(resp.code());
            }
        } catch (Exception ex) {
            Logger.e(TAG, "FetchCert request failed: " + ex.toString());
            for (StackTraceElement ste : ex.getStackTrace()) {
                Logger.e(TAG, ste.toString());
            }

            fetchCertFailed(ex);
        } finally {
            // Closes pooled connections after every attempt, so a socket factory switched between
            // attempts takes effect on the next run.
            httpClient.getConnectionPool().evictAll();
        }
    }


    private static String getHttpResponseBody(Response response) throws IOException {
        // An unknown length, which OkHttp reports as -1, passes this check; only an explicit zero
        // length or a missing body is rejected.
        if ((response.body() == null) || (response.body().contentLength() == 0)) {
            throw new IOException("Response body is null or missing");
        }

        StringBuilder responseBodyBuilder = new StringBuilder();

        InputStream is = response.body().byteStream();

        String encodingHeader = response.header("Content-Encoding");
        // The stream is gunzipped here only when the Content-Encoding header names gzip in any
        // letter case.
        if ((encodingHeader != null) && (encodingHeader.toLowerCase().contains("gzip"))) {
            is = new GZIPInputStream(is);
        }

        Reader in = new InputStreamReader(is, "UTF-8");

        char[] b = new char[(int) MAX_BYTES];
        int readBytes;

        // Reads until end of stream or until the text passes MAX_BYTES; a 1048577-character body
        // stops the loop and is rejected below.
        do {
            readBytes = in.read(b);
            if (readBytes > 0) {
                responseBodyBuilder.append(b, 0, readBytes);
            }
        } while ((readBytes >= 0) && (responseBodyBuilder.length() <= MAX_BYTES));

        in.close();

        if (responseBodyBuilder.length() > MAX_BYTES) {
            throw new IOException("Response body is greater than max length of " + MAX_BYTES + " bytes");
        }

        return responseBodyBuilder.toString();
    }


    /**
     * Wraps plain sockets from the client's current socket factory in TLS using the platform
     * default SSL factory.
     */
    private final SSLSocketFactory customSSLSocketFactory = new SSLSocketFactory() {

        private final SSLSocketFactory base = (SSLSocketFactory) SSLSocketFactory.getDefault();

        // Looks up the factory on every call, so a factory set after this object was built still
        // applies, with the platform default used when none is set.
        private SocketFactory getSocketFactory() {
            SocketFactory sf = httpClient.getSocketFactory();
            if (sf == null) {
                sf = SocketFactory.getDefault();
            }

            return sf;
        }


        @Override
        public String[] getDefaultCipherSuites() { return base.getDefaultCipherSuites(); }

        @Override
        public String[] getSupportedCipherSuites() { return base.getSupportedCipherSuites(); }


        //Create an unconnected socket
        @Override
        public Socket createSocket() throws IOException {
            Logger.d(TAG, "Attempting to create unconnected SSL socket; Unsupported operation");

            // Only the connected-socket overloads are supported, since each one first needs a
            // connected plain socket to wrap.
            throw new UnsupportedOperationException("Cannot create an unconnected SSLSocket");
        }


        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            Socket rawSock = getSocketFactory().createSocket(host, port);

            // autoClose is true, so closing the TLS socket also closes the plain socket under it.
            return createSocket(rawSock, host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            Socket rawSock = getSocketFactory().createSocket(host, port, localHost, localPort);

            return createSocket(rawSock, host, port, true);
        }


        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket rawSock = getSocketFactory().createSocket(host, port);

            // The literal IP string is passed as the host name for the TLS layer.
            return createSocket(rawSock, host.getHostAddress(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket rawSock = getSocketFactory().createSocket(host, port, localHost, localPort);

            return createSocket(rawSock, host.getHostAddress(), port, true);
        }


        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SocketImpl rawSockImpl = null;
            Field rawSockImplField = null;
            try {
                // Reads the private implementation object of the plain socket by reflection; if
                // that fails it stays null and the TLS socket is returned as the default factory
                // built it.
                rawSockImplField = Socket.class.getDeclaredField("impl");
                rawSockImplField.setAccessible(true);
                rawSockImpl = (SocketImpl) rawSockImplField.get(socket);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to get Socket.impl field: " + e.toString());
            }

            Socket sslSocket = base.createSocket(socket, host, port, autoClose);

            if (rawSockImpl != null) {
                try {
                    SocketImpl sslSockImpl = (SocketImpl) rawSockImplField.get(sslSocket);

                    // Gives the layered socket the same implementation object as the socket made
                    // by the chosen factory whenever the two differ.
                    if (rawSockImpl != sslSockImpl) {
                        //Keep the raw socket's impl on the layered SSL socket
                        Logger.d(TAG, "Replacing incorrect Socket.impl (" + sslSockImpl.getClass()
                                + ") in new layered SSLSocket with correct impl (" + rawSockImpl.getClass() + ")");

                        rawSockImplField.set(sslSocket, rawSockImpl);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to get or replace SSLSocket impl field: " + e.toString());
                }
            }

            return sslSocket;
        }

    };


    /**
     * How the module using this handles successfully getting the cert values.
     * @param ca The CA certificate.
     * @param cert The device certificate.
     * @param key The device key.
     */
    protected abstract void fetchCertSucceeded(String ca, String cert, String key);

    /**
     * How the module using this handles cases where the request fails in some way.
     * @param httpCode The HTTP status code received back from the request.
     */
    protected abstract void fetchCertFailed(int httpCode);

    /**
     * How the module using this handles cases where the request fails in some way.
     * @param ex The exception explaining what went wrong, if it was an exception thrown.
     */
    protected abstract void fetchCertFailed(Exception ex);
}
