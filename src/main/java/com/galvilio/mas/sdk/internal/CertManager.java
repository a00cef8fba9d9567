package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.galvilio.socket.factory.PlainSocketFactory;
import com.galvilio.utilities.ExponentialBackoff;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.UrlParser;
import com.galvilio.utilities.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 * A class that manages certificate data fetching and storing.
 * <p>
 * An abstract class so that the certFetchSucceeded callback can be implemented.
 * The logic for starting and stopping fetching must still be done here though.
 * </p>
 */
public abstract class CertManager {
    private static final String TAG = CertManager.class.getName();

    private static final String CA_FILE = "ca.crt";
    private static final String CERT_FILE = "device.crt";
    private static final String KEY_FILE = "device.key";

    private static final String CERTMANAGER_UUID_KEY = "CertManagerUUID";

    /**
     * Certificate data currently held in memory.
     */
    private String caData = null, certData = null, keyData = null;

    /**
     * A flag showing whether the certificates cached in memory are valid & not expired.
     * Certificates stored in files are only validated when they are read from a file.
     */
    private boolean hasValidData = false;

    /**
     * Flag for indicating if fetching the certificate is active or not
     */
    private boolean started = false;

    /**
     * File path to where the cert files are stored
     */
    private final String dataDir;

    /**
     * Used to parse the cert when validating it.
     */
    private final CertificateFactory certFactory;

    /**
     * The HTTP request used to fetch the certificate. See {@link FetchCert} for more details.
     */
    private final FetchCert fetchCert;

    /**
     * Thread used to retry getting the certificates.
     */
    private final ExponentialBackoff retryThread;

    private final AndroidNetworkManager androidNetworkManager;

    // Sockets factories to use specific network types
    private final SocketFactory plainSocketFactory, mobileSocketFactory;

    private final String certUrlHostname;


    /**
     * Constructor for the certificate manager.
     * @param context Our master app context.
     * @param sw Our logical manager.
     * @param anm The network manager used to route the fetch over a specific interface.
     * @param algEndpoint Endpoint for where to fetch the certificate.
     * @param dataDir File path to where the cert files should be stored.
     * @param retryRate The starting interval for retrying the HTTP request to fetch the certificates.
     * @param backoffRate The rate of backoff, i.e. exponential growth, when retrying the fetch.
     * @param maxRetryRate The maximum retry interval.
     *
     * @throws IllegalArgumentException
     * @throws CertificateException No X.509 certificate factory is available.
     */
    public CertManager(Context context, ServiceWorker sw, AndroidNetworkManager anm,
                        String algEndpoint, String dataDir, int retryRate, double backoffRate, int maxRetryRate)
                        throws IllegalArgumentException, CertificateException {

        // Kept so a failed fetch on older platforms can pin a host route to the mobile interface
        // instead of swapping socket factories.
        this.androidNetworkManager = anm;

        // Falls back to the platform default factory when no plain factory instance exists, so the
        // fetch client always starts with a non-null factory.
        this.plainSocketFactory =
                (PlainSocketFactory.INSTANCE == null) ? SocketFactory.getDefault()
                                                      : PlainSocketFactory.INSTANCE;

        // Binding sockets to one network type needs API 21 or later; below that this stays null
        // and changeNetworkRoute uses host routes instead.
        this.mobileSocketFactory = (Build.VERSION.SDK_INT >= 21)
                                   ? new BoundSocketFactory(anm, InterfaceType.Mobile)
                                   : null;

        // Throws CertificateException out of the constructor if no X.509 factory exists, so every
        // later isCertValid call can rely on certFactory.
        this.certFactory = CertificateFactory.getInstance("X.509");

        // Only the host is kept; on older platforms it is resolved again on every failed fetch to
        // set the mobile route.
        this.certUrlHostname = new UrlParser(algEndpoint).getHost();

        SharedPreferences prefs = context.getSharedPreferences("com.galvilio_" + "installData", Context.MODE_PRIVATE);

        // An empty string means no UUID was stored yet; the UUID identifies this install to the
        // cert endpoint and must stay stable across restarts.
        String certManagerUUID = prefs.getString(CERTMANAGER_UUID_KEY, "");
        if (!certManagerUUID.isEmpty()) {
            Logger.d(TAG, "Using saved UUID: " + certManagerUUID);
        } else {
            certManagerUUID = UUID.randomUUID().toString();

            // apply() writes in the background, so a crash right after may lose the UUID and a new
            // one is generated next launch.
            prefs.edit().putString(CERTMANAGER_UUID_KEY, certManagerUUID).apply();

            Logger.d(TAG, "Generated new UUID: " + certManagerUUID);
        }

        this.fetchCert = new FetchCert(sw, algEndpoint, certManagerUUID){
            @Override
            public void fetchCertSucceeded(String algCaData, String algCertData, String algKeyData) {
                // The callback runs on the worker thread, so all state checks and updates share
                // the manager's lock with start, stop and the getters.
                synchronized (CertManager.this) {
                    // Ignore if we're done or no longer running
                    if (!started || hasValidData) {
                        return;
                    }

                    // Since we're going to have a file manager for certs too, this is the module that
                    // should check if data is valid (date -wise).
                    if (isCertValid(algCaData)) {
                        // Both CA and device cert must parse and be inside their validity window;
                        // the key is stored without any check.
                        if (isCertValid(algCertData)) {
                            Logger.d(TAG, "FetchCert succeeded");

                            // Stopping before storing the data keeps the retry thread and any
                            // queued fetch from running another request once valid data exists.
                            CertManager.this.stop(); // this stops fetchCert from being used any more as well as retryThread

                            // There's a chance this cert data is valid but we're running too long and
                            // its going to expire by the time we actually use it, but if we use
                            // it successfully then technically it wasn't expired.
                            caData = algCaData;
                            certData = algCertData;
                            keyData = algKeyData;
                            hasValidData = true;

                            // Writing happens before the subclass is told, matching the
                            // certFetchSucceeded contract that data is already on disk.
                            writeToFile();

                            //Tell the subclass that we got data.
                            certFetchSucceeded();
                        } else {
                            Logger.e(TAG, "Received invalid cert data; cert is expired or not yet valid");
                        }
                    } else {
                        Logger.e(TAG, "Received invalid CA data; cert is expired or not yet valid");
                    }
                }
            }

            @Override
            public void fetchCertFailed(int statusCode) {
                // Each failure alternates the route, so retries try the plain and the mobile path
                // in turn.
                changeNetworkRoute();
            }

            @Override
            public void fetchCertFailed(Exception ex) {
                changeNetworkRoute();
            }
        };

        //Set retry thread to automatically rerun the certificate fetching
        this.retryThread = new ExponentialBackoff(sw, retryRate, backoffRate, maxRetryRate) {
            @Override
            protected void exponentialCallback(ExponentialBackoff expBackoff) {
                // The check repeats start's guard because a retry may fire after stop or after a
                // fetch already succeeded.
                synchronized(CertManager.this) {
                    //Ignore if we're done or no longer running
                    if (!started || hasValidData) {
                        return;
                    }

                    Logger.d(TAG, "Starting FetchCert; next attempt in "
                            + CertManager.this.retryThread.getCurrentInterval() + " ms");

                    // Each backoff tick runs one fetch at once; the backoff only spaces out
                    // attempts, it does not delay the first.
                    fetchCert.schedule(0, true);
                }
            }
        };

        // The first attempt always uses the plain factory; changeNetworkRoute switches to mobile
        // only after a failure.
        fetchCert.setSocketFactory(plainSocketFactory);

        // dataDir must be set before readFromFile, which builds every path from it.
        this.dataDir = dataDir;

        // Loads and validates saved certs so a valid set makes start a no-op and no fetch is made.
        readFromFile();
    }


    /**
     * Checks if we have certificate data in memory that's not null or expired.
     * @return True if we have in-memory certificate data.
     */
    public synchronized boolean hasValidData() {
        return hasValidData;
    }

    /**
     * Get the Certificate Authority value.
     * @return Non-null value if we have one.
     */
    public synchronized String getCaData() {
        return caData;
    }

    /**
     * Get the Certificate value.
     * @return Non-null value if we have one.
     */
    public synchronized String getCertData() {
        return certData;
    }

    /**
     * Get the Key value.
     * @return Non-null value if we have one.
     */
    public synchronized String getKeyData() {
        return keyData;
    }


    /**
     * Start attempting to fetch certificate data.
     */
    public synchronized void start() {
        // Does nothing while already running or once valid data is held; clear must run first to
        // force a new fetch.
        if (started || hasValidData) { return; }

        Logger.d(TAG, "Started");

        started = true;

        //Start trying to get certs immediately and keep trying in the background with exponential backoff
        Logger.d(TAG, "Starting FetchCert; next attempt in " + retryThread.getCurrentInterval() + " ms");

        fetchCert.schedule(0, true);
        retryThread.start();
    }

    /**
     * Stop attempting to fetch certificate data.
     */
    public synchronized void stop() {
        // Safe to call repeatedly; only the first call stops the retry thread and cancels the
        // fetch.
        if (!started) { return; }

        Logger.d(TAG, "Stopped");

        started = false;

        retryThread.stop();

        fetchCert.cancel();
    }


    /**
     * Erase all certificate data.
     */
    public synchronized void clear() {
        caData = null;
        certData = null;
        keyData = null;
        hasValidData = false;

        // File delete results are ignored; a missing file is the same as a deleted one for
        // readFromFile.
        new File(this.dataDir + "/" + CA_FILE).delete();
        new File(this.dataDir + "/" + CERT_FILE).delete();
        new File(this.dataDir + "/" + KEY_FILE).delete();
    }


    /**
     * A null field is skipped by the helper, so only non-null data is written.
     */
    private synchronized void writeToFile() {
        try {
            //Needs to be written to 3 different text files, one per cert thing

            writeToFile(caData, CA_FILE);
            writeToFile(certData, CERT_FILE);
            writeToFile(keyData, KEY_FILE);

            Logger.d(TAG, "Successfully wrote certs to file");
        } catch (Exception e) {
            // On any write failure all three files are removed so a later read never pairs a new
            // file with an old one.
            Logger.e(TAG, "Failed to write certs to file: " + e.getMessage());

            //if we failed, delete any bad certs
            new File(this.dataDir + "/" + CA_FILE).delete();
            new File(this.dataDir + "/" + CERT_FILE).delete();
            new File(this.dataDir + "/" + KEY_FILE).delete();
        }
    }

    private synchronized void readFromFile() {
        try {
            //Read into strings and verify their contents before keeping them

            caData = readFromFile(CA_FILE);
            certData = readFromFile(CERT_FILE);
            keyData = readFromFile(KEY_FILE);

            //try validating the certs and set hasValidData based on the result
            if (isCertValid(caData)) {
                if (isCertValid(certData)) {
                    hasValidData = true;
                    Logger.d(TAG, "Successfully read certs from file");
                } else {
                    hasValidData = false;
                    Logger.e(TAG, "Read invalid cert data; cert is expired or not yet valid");
                }
            } else {
                hasValidData = false;
                Logger.e(TAG, "Read invalid CA data; cert is expired or not yet valid");
            }
        } catch (Exception e) {
            hasValidData = false;
            Logger.e(TAG, "Failed to read certs from file: " + e.getMessage());
        }

        // In-memory data is either a full validated set or all null, never a partial set.
        if (!hasValidData) {
            caData = null; certData = null; keyData = null;
        }
    }


    private void writeToFile(String cert, String filename) throws IOException {
        if (cert != null) {
            // Overwrites any existing file; the stream is not closed if write throws, and the
            // caller then deletes the files.
            FileOutputStream fout = new FileOutputStream(dataDir + "/" + filename);

            fout.write(cert.getBytes());

            fout.close();
        }
    }

    private String readFromFile(String filename) throws IOException {
        FileInputStream fin = new FileInputStream(this.dataDir + "/" + filename);
        StringBuilder sb = new StringBuilder();

        // Reads in chunks of up to 1 MiB; bytes are decoded per chunk with the platform charset,
        // which is fine for ASCII PEM text.
        byte[] b = new byte[1048576];
        int readBytes;

        do {
            // read returns -1 at end of file, which ends the loop; zero-length reads just loop
            // again.
            readBytes = fin.read(b);
            if (readBytes > 0) {
                sb.append(new String(b, 0, readBytes));
            }
        } while (readBytes >= 0);

        fin.close();

        return sb.toString();
    }



    /**
     * Checks that PEM certificate data parses and is within its validity period right now.
     * @param cert PEM data of the CA or device certificate.
     * @return True if the certificate is currently valid.
     */
    private boolean isCertValid(String cert) {
        int startPos = 0;
        // Anything before the PEM header is skipped, so a file that holds text before the
        // certificate still parses; only the first certificate is checked.
        int index = cert.indexOf("-----BEGIN CERTIFICATE-----");

        if (index >= 0) {
            startPos = index;
        } else {
            Logger.e(TAG, "Invalid cert data; couldn't find '-----BEGIN CERTIFICATE-----'");
            return false;
        }

        cert = cert.substring(startPos);

        Date currentTime = new Date();
        X509Certificate certData;

        try {
            certData = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(cert.getBytes()));
        } catch (CertificateException ce) {
            return false;
        }

        // The window is inclusive at both ends: a cert is valid at exactly its notBefore or
        // notAfter time.
        return (certData != null) && !currentTime.after(certData.getNotAfter()) &&
                                    !currentTime.before(certData.getNotBefore());
    }



    /** Called when fetching the certificate fails.
     * Switches the network used for the next fetch attempt.*/
    private void changeNetworkRoute() {
        // Below API 21 the socket factory never changes; a host route to the mobile interface is
        // set instead, and any resolve or route error is ignored.
        if (Build.VERSION.SDK_INT < 21) {
            Logger.d(TAG, "Routing FetchCert over mobile");

            try {
                InetAddress host = InetAddress.getByName(this.certUrlHostname);
                this.androidNetworkManager.setRouteToHostButTryHarder(host, InterfaceType.Mobile);
            } catch (Exception e) { /*do nothing*/ }

        //VERSION.SDK_INT >= 21
        } else {
            SocketFactory curSF = fetchCert.getSocketFactory();

            // Toggles between the two factories; on API 21+ mobileSocketFactory is non-null, so
            // the client never falls back to a null factory here.
            if (curSF != plainSocketFactory) {
                Logger.d(TAG, "Using plain socket factory for FetchCert");

                fetchCert.setSocketFactory(plainSocketFactory);

            } else {
                Logger.d(TAG, "Using mobile socket factory for FetchCert");

                fetchCert.setSocketFactory(mobileSocketFactory);
            }
        }
    }



    /**
     * Callback for when valid certificate data has been fetched.
     * <p>Called after the data has been written to file.</p>
     */
    protected abstract void certFetchSucceeded();

}
