/*
 * Supplies a networking base class with its app name, secret, server URL, version prefix and
 * device-id authorizer, chosen by FpopApp.appType from string resources. For three of the app
 * types the name and secret are stored AES-encrypted: getAppName and getAppSecret first call
 * setKey to derive secretKey from a resource string, then pass the resource values through
 * decrypt. The class also runs as an Android service that goes to the foreground on Android O and
 * later. It hands out a binder that wraps the shared static instance, and isBound follows the
 * bind, unbind and rebind callbacks.
 */
package com.telvelix.phone.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.telvelix.acl2.BaseTelveLixApiService;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.Authorizer;
import com.telvelix.acl2.requests.DeviceIdAuthRequest;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;

import retrofit2.Retrofit;

public class TelveLixApiService extends BaseTelveLixApiService {
    /**
     * Filled once from the application context when the class loads, so resource lookups in the
     * getters work even on the static instance, which the system never creates or attaches.
     */
    public static Context mContext = FpopApp.getAppContext();
    public static TelveLixServiceBinder mTelveLixServiceBinder;
    public boolean isBound;
    /**
     * Built with a plain constructor at class load rather than by the system; onCreate puts this
     * object, not the running service, into the binder.
     */
    public static TelveLixApiService instance = new TelveLixApiService();
    /**
     * Shared by decrypt and encrypt, so setKey must run before either one. It stays null until
     * then, and it keeps its previous value if setKey fails.
     */
    public SecretKey secretKey = null;
    /**
     * Hashes the UTF-8 bytes of myKey with SHA-1, which gives 20 bytes, then keeps the first 16 as
     * an AES-128 key. The two printlns show the input byte length and then 16. A null myKey raises
     * a NullPointerException that is caught here, so the old secretKey is returned unchanged.
     */
    public SecretKey setKey(String myKey)
    {
        MessageDigest sha = null;
        try {
            byte[] key = myKey.getBytes("UTF-8");
            System.out.println(key.length);
            sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            System.out.println(key.length);
            secretKey = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return secretKey;
    }
    /**
     * Base64-decodes the input (default flags), then decrypts it with AES/ECB/PKCS5 padding using
     * secretKey and builds a String with the platform default charset. Any failure, such as bad
     * Base64, a wrong key or bad padding, is logged, and the method returns null.
     */
    public String decrypt(String strToDecrypt)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)));

        } catch (Exception e)
        {
            Log.e("TelveLixApiService","AES decryption error");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes with secretKey in the same mode as decrypt and writes the Base64
     * form without line wraps to the debug log. Errors go to standard output.
     */
    public String encrypt(String strToEncrypt)
    {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            Log.d("Encrypted CLIENTID is ", new String(Base64.encode(cipher.doFinal(strToEncrypt.getBytes("UTF-8")), Base64.NO_WRAP)));
        } catch (Exception e)
        {
            System.out.println("Error while encrypting: "+ e.toString());

        }
        return null;
    }

    public static void main(String Args[]){
        Log.i("Hello, Android World!");
    }

    /**
     * Creates an authorizer that builds device id auth requests.
     * @return Auth generator
     */
    public static Authorizer genAuthorizer() {
        // The lambda runs each time the authorizer is asked for a request, so the SIM count and
        // the stored ICCID are read fresh on every call.
        return () -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // With more than one active SIM, authenticate with the stored SIM ICCID.
                List<SubscriptionInfo> subscriptionInfoList = SubscriptionManager.from(FpopApp.getAppContext()).getActiveSubscriptionInfoList();
                if(subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                    // The stored ICCID has every character except digits and dots removed, so "89
                    // 01-23" becomes "890123".
                    return new DeviceIdAuthRequest(FpopApp.getAppContext(), ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", ""));
                }
            }
            return new DeviceIdAuthRequest(FpopApp.getAppContext());
        };
    }

    @Override
    public void addRequest(Object request, Context context) {
        if(context == null) {
            // A null context is replaced with the application context before the request reaches
            // the base class.
            context = FpopApp.getAppContext();
        }
        super.addRequest(request, context);
    }

    @Override
    public String getAppName() {
        secretKey=setKey(mContext.getString(R.string.TELVELIX_PHONE));
        switch(FpopApp.appType) {
            case MESSAGING:
                // Decrypt returns null on failure, so this getter can return null for these three
                // types as well as for unknown ones.
                return decrypt(mContext.getString(R.string.A));
            case OTT:
                return decrypt(mContext.getString(R.string.F_OTT));
            case UNREAL:
                return decrypt(mContext.getString(R.string.K_UNREAL));
            case VTELL:
                return mContext.getString(R.string.P_VTELL);
            case FONUS:
                return mContext.getString(R.string.R_FONUS);
            default:
                return null;
        }
    }

    @Override
    public String getAppSecret() {
        secretKey=setKey(mContext.getString(R.string.TELVELIX_PHONE));
        switch(FpopApp.appType) {
            case MESSAGING:

                // The ciphertext is split across four resources and must be joined in this order
                // before decryption, because decrypt works on the whole Base64 string.
                return decrypt( mContext.getString(R.string.B)+mContext.getString(R.string.C)+ mContext.getString(R.string.D)+mContext.getString(R.string.E));
            case OTT:
                return decrypt(mContext.getString(R.string.G_OTT)+mContext.getString(R.string.H_OTT)+ mContext.getString(R.string.I_OTT)+mContext.getString(R.string.J_OTT));
            case UNREAL:
                return decrypt(mContext.getString(R.string.L_UNREAL)+mContext.getString(R.string.M_UNREAL)+ mContext.getString(R.string.N_UNREAL)+mContext.getString(R.string.O_UNREAL));
            case VTELL:
                return mContext.getString(R.string.Q_VTELL);
            case FONUS:
                return mContext.getString(R.string.S_FONUS);
            default:
                return null;
        }
    }

    @Override
    public Authorizer getAuthorizer() {
        return genAuthorizer();
    }

    @Override
    public Cache getCache() {
        return super.getCache();
    }

    @Override
    public Retrofit getRestAdapter() {
        return super.getRestAdapter();
    }

    @Override
    public String getServerUrl() {
        String url = FpopApp.getAppContext().getString(R.string.SERVICE_URL);
        // Append the api path when the configured url lacks it
        if(!url.contains("api")) {
            url += "/api";
        }
        return FpopApp.getAppContext().getString(R.string.PROTOCOL) + "://" + url;
    }

    public TelveLix getService() {
        return super.getService(FpopApp.getAppContext());
    }

    @Override
    public String getVersionPrefix() {
        Log.i("Getting prefix for app " + FpopApp.appType);
        // Unlike getAppName and getAppSecret, an unknown app type throws here instead of returning
        // null.
        switch(FpopApp.appType) {
            case MESSAGING:
                return mContext.getString(R.string.APP_IDENTIFIER) + ".";
            case OTT:
                return mContext.getString(R.string.OTT_APP_IDENTIFIER) + ".";
            case UNREAL:
                return mContext.getString(R.string.UNREAL_APP_IDENTIFIER) + ".";
            case VTELL:
                return mContext.getString(R.string.VTELL_APP_IDENTIFIER) + ".";
            case FONUS:
                return mContext.getString(R.string.FONUS_APP_IDENTIFIER) + ".";
            default:
                throw new RuntimeException("No Prefix specified for " + FpopApp.appType);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        // mTelveLixServiceBinder is assigned in onCreate, which runs before any onBind.
        return mTelveLixServiceBinder;
    }

    /**
     * Starts the service and creates its binder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Run in the foreground on Android O and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "config_channel";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            // The title and text are empty; the notification only exists so that startForeground
            // can be called.
            Notification notification = notificationBuilder.setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
        // The binder wraps the static instance, so clients calling getTelveLixApiService receive
        // that shared object rather than this service.
        mTelveLixServiceBinder = new TelveLixServiceBinder(instance);
    }

    @Override
    public void onRebind(Intent intent) {
        isBound = true;
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        // Returning true asks the system to call onRebind, which sets isBound back to true, when
        // clients bind again.
        return true;
    }

    /**
     * Wrapper for the service's binder to allow external resources to access it.
     */
    public static class TelveLixServiceBinder extends Binder {
        public final TelveLixApiService telveLixApiService;

        public TelveLixServiceBinder(TelveLixApiService service) {
            this.telveLixApiService = service;
        }

        public TelveLixApiService getTelveLixApiService() {
            return telveLixApiService;
        }
    }
}
