/*
 * A request that carries a typed model and an optional notifier. Each trigger method wraps its
 * event in a NotifyInfo and passes it to the notifier. That object returns the manager, this
 * request, and an exception or length where the event has one. Without a notifier, every event is
 * dropped.
 */
package com.telvelix.vvm.download.manager;

public class UrlRequest<TModel> extends BaseUrlRequest {
    public TModel model;
    /**
     * While null, every trigger method does nothing.
     */
    public DownloadNotify<TModel> mNotifier = null;

    public TModel getModel() {
        return model;
    }

    public void setModel(TModel model) {
        this.model = model;
    }

    public void setNotifier(DownloadNotify<TModel> notify) {
        mNotifier = notify;
    }

    @Override
    public void triggerOnCancel(final DownloaderManager manager) {
        if (mNotifier != null) {
            mNotifier.onRequestDownloadCancel(new NotifyInfo<TModel>() {
                @Override
                public DownloaderManager getDownloaderManager() {
                    return manager;
                }
                @Override
                public Exception getException() {
                    return null;
                }

                @Override
                public UrlRequest<TModel> getUrlRequest() {
                    return UrlRequest.this;
                }

                @Override
                public long getLength() {
                    return 0;
                }
            });
        }
    }

    @Override
    public void triggerOnException(final DownloaderManager manager, final Exception e) {
        if (mNotifier != null) {
            mNotifier.onRequestDownloadException(new NotifyInfo<TModel>() {
                @Override
                public DownloaderManager getDownloaderManager() {
                    return manager;
                }
                @Override
                public Exception getException() {
                    return e;
                }

                @Override
                public UrlRequest<TModel> getUrlRequest() {
                    return UrlRequest.this;
                }

                @Override
                public long getLength() {
                    return 0;
                }
            });
        }
    }

    @Override
    public void triggerOnFinish(final DownloaderManager manager) {
        if (mNotifier != null) {
            mNotifier.onRequestDownloadFinish(new NotifyInfo<TModel>() {
                @Override
                public DownloaderManager getDownloaderManager() {
                    return manager;
                }

                @Override
                public UrlRequest<TModel> getUrlRequest() {
                    return UrlRequest.this;
                }

                @Override
                public Exception getException() {
                    return null;
                }

                @Override
                public long getLength() {
                    return 0;
                }
            });
        }
    }

    @Override
    public void triggerOnStart(final DownloaderManager manager, final long byte_length) {
        if (mNotifier != null) {
            mNotifier.onRequestDownloadStart(new NotifyInfo<TModel>() {
                @Override
                public DownloaderManager getDownloaderManager() {
                    return manager;
                }

                @Override
                public long getLength() {
                    return byte_length;
                }

                @Override
                public UrlRequest<TModel> getUrlRequest() {
                    return UrlRequest.this;
                }

                @Override
                public Exception getException() {
                    return null;
                }
            });
        }
    }
}
