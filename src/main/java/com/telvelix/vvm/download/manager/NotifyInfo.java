/*
 * Read-only view of one request event: its manager, request, exception and length.
 */
package com.telvelix.vvm.download.manager;

public interface NotifyInfo<TModel> {
    Exception getException();
    long getLength();
    UrlRequest<TModel> getUrlRequest();
    DownloaderManager getDownloaderManager();
}
