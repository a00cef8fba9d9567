package com.telvelix.vvm.download.manager;

import java.io.File;
import java.io.InputStream;

/**
 * Joins one running download method to the manager: the method reads the url and sends the data
 * here, the bridge writes the file and reports finish, cancel and exceptions to the request.
 */
public interface DownloaderInstanceBridge {
    /**
     * The size of the buffer the download method allocates for each read.
     */
    int getChunkSize();

    /**
     * Called once the total length is known, to start measuring the rate against the request's
     * limits.
     */
    void startRateMonitor(long length);

    void cancel(int code, String detail);

    void cancelByTimedOut();

    /**
     * Ends the download after a failure. HttpConnectionDownloadMethod calls sendException first
     * when it has an exception to pass on.
     */
    void cancelForException();

    void dataFinished();

    File getFile();

    DownloadMethodAdapter getDownloaderAdapter();

    String getUrl();

    boolean hasCancelled();

    boolean hasFinished();

    boolean hasStarted();

    /**
     * Throws when the download has fallen below the request's rate or time limits.
     */
    void sendData(byte[] bytes, int bytesInBuffer) throws Exception;

    void sendException(Exception e);

    void sendInputStream(InputStream is);

    void start();
}
