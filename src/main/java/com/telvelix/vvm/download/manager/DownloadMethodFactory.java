package com.telvelix.vvm.download.manager;

/**
 * Makes a fresh download method for each download the manager starts.
 */
public interface DownloadMethodFactory {
    /**
     * Returns a new adapter each time, because an adapter holds the state of one download.
     */
    DownloadMethodAdapter genDownloadMethod();
}
