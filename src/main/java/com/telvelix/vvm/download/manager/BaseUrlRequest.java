package com.telvelix.vvm.download.manager;

/**
 * One file to download: where from, where to, the limits it must keep (a minimum rate in kilobits
 * per second and a maximum time in seconds) and, once cancelled, the code and reason. Subclasses
 * tell their listeners about each step through the trigger methods.
 */
public abstract class BaseUrlRequest {
    public String mUrl;
    public String mDestination;
    public int mDownloadThreshold;
    public int mMaxDownloadTime;
    /**
     * These hold 0 and null until setCancelCode is called. Read them only after a cancel.
     */
    public int mCancelCode;
    public String mCancelReason;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String destination) {
        mDestination = destination;
    }

    /**
     * Kilobits per second below which the download is given up.
     */
    public int getDownloadThreshold() {
        return mDownloadThreshold;
    }

    public void setDownloadThreshold(int kilobitsPerSecond) {
        mDownloadThreshold = kilobitsPerSecond;
    }

    /**
     * Seconds the rest of the download may take at the measured rate.
     */
    public int getMaxDownloadTime() {
        return mMaxDownloadTime;
    }

    public void setMaxDownloadTime(int seconds) {
        mMaxDownloadTime = seconds;
    }

    /**
     * Sets both at once. A later call replaces both the earlier code and the earlier reason.
     */
    public void setCancelCode(int code, String reason) {
        mCancelCode = code;
        mCancelReason = reason;
    }

    public int getCancelCode() {
        return mCancelCode;
    }

    public String getCancelReason() {
        return mCancelReason;
    }

    public abstract void triggerOnCancel(DownloaderManager manager);

    public abstract void triggerOnException(DownloaderManager manager, Exception e);

    public abstract void triggerOnFinish(DownloaderManager manager);

    /**
     * byteLength is the download's total size in bytes.
     */
    public abstract void triggerOnStart(DownloaderManager manager, long byteLength);
}
