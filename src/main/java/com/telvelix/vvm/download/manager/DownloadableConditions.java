package com.telvelix.vvm.download.manager;

/**
 * The rules a host sets on the manager: whether downloads may run at all now, and whether one
 * request may begin.
 */
public interface DownloadableConditions {
    boolean canDoDownloads();

    /**
     * Checked once per request. canDoDownloads covers all downloads at once.
     */
    boolean canBeginDownload(BaseUrlRequest request);

    void setDownloadProtocol(DownloadingProtocol protocol);
}
