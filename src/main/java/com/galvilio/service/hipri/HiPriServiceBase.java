/*
 * Bound service that, once told to start, keeps asking the system for the mobile HiPri network
 * feature and drops it when unbound or destroyed. A client sends MSG_START through the Messenger
 * returned by onBind, and the handler passes it to the subclass's onServiceStart. hiPriRunnable
 * renews the request every hiPriRequestDelay ms by reposting itself, and shutdown both removes the
 * pending repost and stops the feature.
 */
package com.galvilio.service.hipri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.galvilio.utilities.logger.Logger;

/**
 * Base class for "HiPri Keeping" services
 */
public abstract class HiPriServiceBase extends Service {
    public static final int MSG_START = 1;
    private static final String HIPRI_REQUEST_IDENTIFIER = "enableHIPRI";
    /**
     * In milliseconds, so the request is renewed every 55 seconds.
     */
    protected static final int hiPriRequestDelay = 55000;

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * service.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_START:
                onServiceStart();
                break;

            default:
                super.handleMessage(msg);
            }
        }
    };

    protected Runnable hiPriRunnable = new Runnable() {
        @Override
        public void run() {
            final int connRet = osConMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                                                                  HIPRI_REQUEST_IDENTIFIER);

            // Return codes 0 and 1 are expected, anything else is reported
            if ((connRet != 0) && (connRet != 1)) {
                Logger.w(this.getClass().getName(), "Warning, request for HiPri got return code " + connRet);
            }

            // Reposting keeps the feature requested until shutdown removes the pending run.
            handler.postDelayed(hiPriRunnable, hiPriRequestDelay);
        }
    };

    private final Messenger messenger = new Messenger(handler);
    private ConnectivityManager osConMgr;

    @Override
    public IBinder onBind(final Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // osConMgr is only set here, so hiPriRunnable and shutdown rely on onCreate having run
        // first.
        osConMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    private void shutdown() {
        handler.removeCallbacks(hiPriRunnable);
        osConMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_REQUEST_IDENTIFIER);
    }

    protected abstract void onServiceStart();
}
