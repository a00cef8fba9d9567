/*
 * Four typed callbacks for a request's cancel, exception, finish and start events, each receiving
 * NotifyInfo.
 */
package com.telvelix.vvm.download.manager;

public interface TypedDownloadNotifiable<TModel> {
    void onRequestDownloadCancel(NotifyInfo<TModel> info);
    void onRequestDownloadException(NotifyInfo<TModel> info);
    void onRequestDownloadFinish(NotifyInfo<TModel> info);
    void onRequestDownloadStart(NotifyInfo<TModel> info);
}
