/*
 * Bundles static helpers for connectivity checks, analytics trackers and promo image caching.
 * Promo images are fetched over a Firebase-instrumented HttpURLConnection and written as JPEG
 * files under the app's writeable directory. The PromoOffer is then stored in DataStore twice:
 * under a key derived from its product group and under the default promo key. Connectivity is read
 * from the system's active network or, more strictly, confirmed by pinging a host from resources.
 * Analytics trackers are created lazily and cached per TrackerName in a static map.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telvelix.acl2.model.ProductGroup;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NetworkUtils {

    /**
     * Evaluated once, when the class is first loaded, so FpopApp.appType must already be set by
     * then. MESSAGING gets one property ID and every other app type gets the other.
     */
    public static final String PROPERTY_ID = FpopApp.appType == FpopApp.AppType.MESSAGING ?
                                                "UA-XXXXXXXX-10" :
                                                "UA-XXXXXXXX-11" ;

    /**
     * Each constant maps to at most one cached Tracker. APP_TRACKER uses PROPERTY_ID, while the
     * other two load an XML tracker configuration chosen by app type.
     */
    public static enum TrackerName {
        APP_TRACKER,        // Property-wide tracker
        GLOBAL_TRACKER,     // Google extensible tracker
        ECOMMERCE_TRACKER   // Ecommerce tracker
    }

    /**
     * Within this class it is read and filled only by getTracker, which is synchronized on the
     * class.
     */
    public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Builds the constant name from the group, e.g. group PREMIUM_VOICE gives
     * PROMO_OFFER_PREMIUM_VOICE. A null group throws NullPointerException, and a group with no
     * matching constant makes valueOf throw IllegalArgumentException; both fall back to
     * PROMO_OFFER_DEFAULT.
     */
    public static DataStore.Key createDataStoreKey(ProductGroup productGroup) {
        DataStore.Key retval;

        try {
            retval = DataStore.Key.valueOf(String.format("PROMO_OFFER_%s", productGroup.name()));
        } catch (Exception e) {
            retval = DataStore.Key.PROMO_OFFER_DEFAULT;
        }
        Log.i(String.format("-- DataStore Key looks like '%s'", retval.name()));
        return retval;
    }

    /**
     * Blocks on network I/O, so it must run off the main thread. Returns null if the URL is
     * malformed, the connection fails, a 30-second connect or read timeout passes, or the bytes do
     * not decode as an image, since every throwable is caught.
     */
    public static Bitmap downloadImageFile(String URI) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection urlCon = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(URI).openConnection());
            if (urlCon != null) {
                urlCon.setConnectTimeout(30000);
                urlCon.setReadTimeout(30000);
                bitmap = BitmapFactory.decodeStream(urlCon.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Performs the same download as downloadImageFile, then passes the bitmap to saveImage. A
     * failed decode passes null, which saveImage ignores, so nothing is stored and no exception
     * reaches the caller.
     */
    public static void downloadImageFile_andSaveIt(String URI, ProductGroup productGroup, PromoOffer promoOffer, Integer ordinal) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection urlCon = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(URI).openConnection());
            if (urlCon != null) {
                urlCon.setConnectTimeout(30000);
                urlCon.setReadTimeout(30000);
                bitmap = BitmapFactory.decodeStream(urlCon.getInputStream());
                
                saveImage(bitmap, productGroup, promoOffer, ordinal);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of a writable file in the writeable directory, named after the
     * URL's last segment, and creates the file empty if it is absent. Returns null when free space
     * is low (after showing a dialog), when the directory or file is not writable, or when
     * anything throws.
     */
    public static String getFilename(Context context, String url) {
        String strFilePath = null;
        try {
            File rootPath = FileUtil.getWriteableDir(context);
            if (FileUtil.hasEnoughFreeSpace(rootPath)) {
                rootPath.mkdir();
                rootPath.setReadable(true, false);

                if (rootPath.canWrite()) {
                    String fileName = url.substring(url.lastIndexOf('/'));
                    File file = new File(rootPath, fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                        file.setWritable(true);
                    }

                    if (file.canWrite())
                        strFilePath = file.getAbsolutePath();
                }
            }
            else {
                String title = context.getString(R.string.memory_almost_full_dialog_title);
                String message = context.getString(R.string.memory_almost_full_dialog_text);
                MyUtils.showOKDialog(context, title, message);
            }
        }
        catch (Exception e) {
        }
        return strFilePath;
    }

    /**
     * Creates a tracker only on the first request for each TrackerName and returns the cached one
     * afterwards. Being synchronized, two threads cannot both create and store a tracker for the
     * same name.
     */
    synchronized public static Tracker getTracker(TrackerName trackerId, Context context) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t;
            if (FpopApp.appType == FpopApp.AppType.OTT) {
                t = (trackerId == TrackerName.APP_TRACKER)      ? analytics.newTracker(PROPERTY_ID) :
                    (trackerId == TrackerName.GLOBAL_TRACKER)   ? analytics.newTracker(R.xml.ott_global_tracker) :
                              analytics.newTracker(R.xml.ott_ecommerce_tracker);
            }
            else {
                t = (trackerId == TrackerName.APP_TRACKER)      ? analytics.newTracker(PROPERTY_ID) :
                    (trackerId == TrackerName.GLOBAL_TRACKER)   ? analytics.newTracker(R.xml.messaging_global_tracker) :
                            analytics.newTracker(R.xml.messaging_ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * True only for a non-null, connected network whose subtype is LTE.
     */
    public static boolean isConnectedLTE(Context context) {
        NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Reads the active network once. When it is missing or disconnected, the calling thread sleeps
     * one second and the method then returns false from that same reading.
     */
    public static boolean isNetworkAvailable() {
        Log.i("isNetworkAvailable()");
        Context context = FpopApp.getAppContext();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();

        if (info == null || ! info.isConnected()) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return ! (info == null || ! info.isConnected());
    }

    /**
     * Starts from the system's connected state and only a thrown exception keeps it unchanged; a
     * failed ping logs and makes it false.
     */
    public static boolean isNetworkAvailablePing() {
        Log.i("isNetworkAvailablePing()");
        Context context = FpopApp.getAppContext();
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        boolean reallyConnected = info != null && info.isConnected();

        if (reallyConnected) {
            try {
                // Runs a single ping against the network_check_host resource and waits for the
                // process to exit. Exit code 0 means a reply came back; a process that cannot be
                // started lands in the catch.
                Process p1 = java.lang.Runtime.getRuntime().exec("/system/bin/ping -c 1 " + context.getString(R.string.network_check_host));
                int returnVal = p1.waitFor();
                Log.e(String.format("exitValue %s", Integer.valueOf(returnVal)));
                if (returnVal == 0) { /** Device is able to ping a remote host - active network connection */
                    reallyConnected = true;
                    Log.i("Device successfully ping'd a remote host! Connection successful");
                } else {              /** Device is connected to a router, but not the broader Internet */
                    reallyConnected = false;
                    Log.e("Device cannot ping a remote host! Connection failed");
                }
            } catch (Exception e) {   /** No connectivity */
                Log.e("Device cannot perform ping test, trusting Android assessment of connection status.");
            }
        }

        return reallyConnected;
    }

    /**
     * The file goes into a folder named after the group (or PROMO_DEFAULT) inside the writeable
     * directory, as promoN.jpg. For example, ordinal 2 gives promo2.jpg and ordinal 0 gives
     * promo.jpg. A null bitmap does nothing.
     */
    public static void saveImage(Bitmap bitmap, ProductGroup productGroup, PromoOffer promoOffer, Integer ordinal) {
        String dirName = productGroup != null? productGroup.name() : "PROMO_DEFAULT";

        if (bitmap != null) {
            String sequence = ordinal > 0? String.valueOf(ordinal) : "";
            String path = String.format("%s%s%s",
                    FileUtil.getWriteableDir(FpopApp.getAppContext()),
                    File.separator,
                    dirName);
            String fileName = String.format("%s%spromo%s.jpg", path, File.separator, sequence);

            new File(path).mkdirs();
            File file = new File(fileName);

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // let's update promo to store file path, rather than URL
                promoOffer.setImageURL(promoOffer.getImagePath());
                promoOffer.setImagePath(fileName);
                // A null group also maps to PROMO_OFFER_DEFAULT, so in that case both writes use
                // the same key.
                DataStore.put(createDataStoreKey(productGroup), promoOffer);
                DataStore.put(DataStore.Key.PROMO_OFFER_DEFAULT, promoOffer);

                Log.i(String.format("Promo image for productGroup %s [SKU=%s] is saved at: %s", dirName, promoOffer.getProductSku(), fileName));
            } catch (Exception e) {
                Log.e(String.format("Could not save promo data for %s.", dirName));
                e.printStackTrace();
            }
        }
    }
}
