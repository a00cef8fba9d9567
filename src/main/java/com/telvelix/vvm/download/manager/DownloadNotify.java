package com.telvelix.vvm.download.manager;

/**
 * A request listener that ignores every event; subclasses override the ones they need.
 */
public abstract class DownloadNotify<TModel> implements TypedDownloadNotifiable<TModel> {
    /**
     * All four methods do nothing. A subclass that overrides none of them hears no events.
     */
    @Override
    public void onRequestDownloadCancel(NotifyInfo<TModel> info) {
    }

    @Override
    public void onRequestDownloadException(NotifyInfo<TModel> info) {
    }

    @Override
    public void onRequestDownloadFinish(NotifyInfo<TModel> info) {
    }

    @Override
    public void onRequestDownloadStart(NotifyInfo<TModel> info) {
    }
}
