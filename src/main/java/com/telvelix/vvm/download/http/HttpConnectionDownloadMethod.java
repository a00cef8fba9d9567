package com.telvelix.vvm.download.http;

import com.telvelix.vvm.download.manager.DownloadMethodAdapter;
import com.telvelix.vvm.download.manager.DownloaderInstanceBridge;
import com.telvelix.vvm.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a download with a plain HttpURLConnection, in chunks of the bridge's size.
 */
public class HttpConnectionDownloadMethod implements DownloadMethodAdapter {
    /**
     * Volatile so that cancel, on another thread, sees the connection once it is opened.
     */
    public volatile HttpURLConnection myConnection;
    public volatile boolean myCancelled;

    @Override
    public void start(DownloaderInstanceBridge bridge) {
        try {
            myConnection = (HttpURLConnection) new URL(bridge.getUrl()).openConnection();
            myConnection.connect();
            // getContentLengthLong gives -1 when the server sends no length.
            bridge.startRateMonitor(myConnection.getContentLengthLong());

            byte[] buffer = new byte[bridge.getChunkSize()];
            try (InputStream in = myConnection.getInputStream()) {
                int read;
                // The flag is checked before each read. cancel also disconnects, so a read that is
                // blocked fails instead of waiting.
                while (!myCancelled && (read = in.read(buffer)) != -1) {
                    try {
                        bridge.sendData(buffer, read);
                    } catch (Exception tooSlow) {
                        Log.w("Download stopped: " + bridge.getUrl(), tooSlow);
                        bridge.cancelForException();
                        return;
                    }
                }
            }
            if (!myCancelled) {
                bridge.dataFinished();
            }
        } catch (Exception e) {
            // After cancel, an exception comes from the disconnect, so it is not reported.
            if (!myCancelled) {
                bridge.sendException(e);
                bridge.cancelForException();
            }
        } finally {
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }
    }

    @Override
    public void cancel() {
        myCancelled = true;
        HttpURLConnection connection = myConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
