package com.telvelix.vvm.download.manager;

/**
 * How the bytes of one download are fetched. start runs on the downloading thread and hands the
 * data to the bridge; cancel stops it from another thread.
 */
public interface DownloadMethodAdapter {
    void start(DownloaderInstanceBridge bridge);

    /**
     * Called from another thread while start may still be running.
     */
    void cancel();
}
