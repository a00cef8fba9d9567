/*
 * Queues URL download requests and runs them on host-supplied threads, at most mSimultaneousMax at
 * a time. enqueue rejects a URL already queued or downloading, adds the request and schedules a
 * processing pass. Each pass, under processLock, builds a bridge for each allowed request, which
 * recreates the destination file. It posts the bridge's start to the downloading thread. A bridge
 * writes incoming bytes to the file and checks the transfer rate. When it finishes or is cancelled
 * it leaves mCurrentlyDownload and schedules another pass, so the queue drains without outside
 * help. init must run before enqueue or sessionEnded, because every pass is posted through
 * mOperationalRequirement.
 */
package com.telvelix.vvm.download.manager;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.telvelix.vvm.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

public class DownloaderManager {
    /**
     * Host hooks: processing passes go to runOnProcessingThread and bridge starts go to
     * runOnDownloadingThread.
     */
    public interface OperationalRequirements {
        void runOnProcessingThread(Runnable runnable);
        void runOnDownloadingThread(Runnable runnable);

        // Cancel code when timed out
        int getTimedOutCancelCode();
        int getExceptionCancelCode();
        /**
         * Read once by init into mSimultaneousMax; later changes are not seen.
         */
        int getSimultaneousDownloads();
        /**
         * Receives an IOException caught by a processing pass.
         */
        void onException(Exception exc);
        /**
         * A factory is requested for every dispatched request, and genDownloadMethod is called on
         * it once per request.
         */
        DownloadMethodFactory genDownloadMethodFactory();
    }

    /**
     * Manager-level events; every call site checks mNotices for null first.
     */
    public interface Notices {
        /**
         * Called with the request when canBeginDownload refuses it, and that request is then
         * dropped from the queue; called with null at the end of a pass that reaches the loop
         * exit.
         */
        void deniedByDownloadCondition(DownloaderManager manager, @Nullable BaseUrlRequest failedOne);
        void downloadsStarted(DownloaderManager manager);
        void downloadsCancelled(DownloaderManager manager);
        void downloadsFinished(DownloaderManager manager);
        /**
         * Sent only by processRequests when the queue is empty and nothing has started, and always
         * followed by downloadsFinished.
         */
        void nothingToDownload(DownloaderManager manager);
        void onException(DownloaderManager manager, Exception e);
    }

    /**
     * Thrown when a request whose url is already queued or being downloaded gets enqueued again.
     */
    public class DuplicatedUnprocessedRequestException extends Exception {
        public DuplicatedUnprocessedRequestException() {
        }

        public DuplicatedUnprocessedRequestException(String message) {
            super(message);
        }

        public DuplicatedUnprocessedRequestException(String message, Throwable cause) {
            super(message, cause);
        }

        public DuplicatedUnprocessedRequestException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Cancel code that cancel(true, ...) passes to every active bridge.
     */
    final public int MANAGER_CANCELLED = Integer.MAX_VALUE;

    public Notices mNotices;

    public OperationalRequirements mOperationalRequirement;
    /**
     * FIFO of requests not yet dispatched; the head is only peeked until it is dispatched or
     * denied.
     */
    public Queue<BaseUrlRequest> mDownloadQueue = new ArrayDeque<>();
    /**
     * Holds 1 until init replaces it with the host's count.
     */
    public int mSimultaneousMax = 1;
    /**
     * Bridges that were dispatched and have not yet called onRequestFinished; used for both the
     * concurrency limit and the duplicate check.
     */
    public List<DownloaderInstanceBridge> mCurrentlyDownload = new ArrayList<>();

    /**
     * Tell us whether the downloads have started, no matter how many downloads are currently running.
     */
    public boolean hasStartedDownloads = false;

    /**
     * Serializes processing passes, so two passes never dispatch at the same time.
     */
    final public Object processLock = new Object();
    /**
     * Taken only by enqueue around the duplicate check and add.
     */
    final public Object lockAddToQueue = new Object();

    /**
     * True only on the false-to-true change: the first dispatch after a reset returns true, and
     * later ones return false until justFinishedProtocol clears the flag.
     */
    private boolean enteredJustStartState() {
        boolean ret = hasStartedDownloads;
        hasStartedDownloads = true;
        return !ret;
    }

    private boolean canDownload(BaseUrlRequest request) {
        return mDownloadConditions.canBeginDownload(request);
    }

    /**
     * Called by a bridge on finish, timeout or exception; it frees the slot and then schedules a
     * pass, and that pass is what later reports downloadsFinished.
     */
    private void onRequestFinished(final DownloaderInstanceBridge bridge) {
        mCurrentlyDownload.remove(bridge);
        // Check the download queue and download the next one
        processRequests();
    }

    /**
     * @return true if added, otherwise, false (duplicated).
     */
    private boolean addToQueue(BaseUrlRequest urlRequest) {
        Log.i("Queue contains: " + (mDownloadQueue));
        // Duplicates are decided by URL equality alone, so two requests to the same URL with
        // different destinations still count as duplicates.
        for(BaseUrlRequest r : mDownloadQueue) {
            if (r.getUrl().equals(urlRequest.getUrl())) {
                return false;
            }
        }
        // a request that has just left the queue is still being downloaded
        for (DownloaderInstanceBridge bridge : mCurrentlyDownload) {
            if (bridge.getUrl().equals(urlRequest.getUrl())) {
                return false;
            }
        }

        mDownloadQueue.add(urlRequest);

        return true;
    }

    /**
     * Deletes any file at the destination and creates an empty one, then wraps the request, the
     * file and the adapter in a bridge. Returns null if the file cannot be created or anything is
     * thrown.
     */
    private DownloaderInstanceBridge genBridge(BaseUrlRequest urlRequest, DownloadMethodAdapter downloadMethodAdapter) throws IOException {
        try {
            Log.i("Create file if it doesn't exist: " + urlRequest.getDestination());
            File myFile = new File(urlRequest.getDestination());
            if (myFile.exists()) {
                Log.i("File existed.  Deleting.");
                boolean deletedIt = myFile.delete();
                Log.i(String.format("Deleted file? %s", deletedIt));
            }
            Log.i("create new...");
            boolean createdIt = myFile.createNewFile();

            // createNewFile also returns false when the file still exists, for example if the
            // delete above failed.
            if (!createdIt) {
                Log.e("Cannot get permission to create the file");
                return null;
            }

            // The started, finished and cancelled flags are each set only after the matching
            // action has run.
            return new DownloaderInstanceBridge() {
                public boolean started = false;
                public boolean finished = false;
                public boolean cancelled = false;

                /**
                 * Total content length
                 */
                private long length = -1;

                /**
                 * Total downloaded byte(s)
                 */
                private int downloadedTotal = 0;

                // Bytes received in the current measurement window, set back to 0 each time a rate
                // is produced.
                private int measurementTotal = 0;

                // Start of the window in elapsedRealtime milliseconds; 0 means no window has
                // started yet.
                private long lastTime = 0;

                // 16 bytes: the chunk size reported to the adapter and the size of the buffer
                // sendInputStream reads into.
                private final int BUFFER_MAX = 16;
                @Override
                public int getChunkSize() {
                    return BUFFER_MAX;
                }

                private byte[] bytes = new byte[BUFFER_MAX];

                private FileOutputStream fileOutputStream = null;

                // Opens the stream lazily on the first write. On FileNotFoundException it reports
                // to the request and returns null.
                private FileOutputStream getFileOutputStream() {
                    if (fileOutputStream == null) {
                        try {
                            fileOutputStream = new FileOutputStream(getFile());
                        } catch (FileNotFoundException e) {
                            urlRequest.triggerOnException(DownloaderManager.this, e);
                        }
                    }

                    return fileOutputStream;
                }

                // Errors are reported to the request, not thrown; the field keeps its reference
                // after closing.
                private void closeFileOutputStream() {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            urlRequest.triggerOnException(DownloaderManager.this, e);
                        }
                    }
                }

                // Returns -1 until more than timeout ms have passed since the window started. It
                // then divides the window's bytes by the nominal timeout in seconds, not the real
                // elapsed time. Example: 40000 bytes after 5200 ms with timeout 5000 gives 40000 /
                // 5 = 8000 bytes/s. A call that starts the window does not count its own bytes.
                private float getByteRate(int readLen, int timeout) {
                    float rate = -1;
                    long currentTime = SystemClock.elapsedRealtime();

                    if (lastTime != 0) {
                        measurementTotal += readLen;

                        if (currentTime - lastTime > timeout) {
                            rate = (float) measurementTotal / ((float) timeout / 1000);
                            lastTime = currentTime;
                            measurementTotal = 0;
                        }
                    } else {
                        lastTime = currentTime;
                    }

                    return rate;
                }

                // Returns true while no rate is available yet. Otherwise it estimates the
                // remaining seconds as (length - downloadedTotal) / rate and fails if that exceeds
                // getMaxDownloadTime. It also fails if the rate in kilobits is below
                // getDownloadThreshold. Example: 8000 B/s is 8000 * 8 / 1024 = 62.5 kbit/s, and
                // with 800000 bytes left the estimate is 100 s.
                private boolean aboveThresholdRate(int readLen) {
                    boolean ret = true;
                    float rate = getByteRate(readLen, 5000);
                    float rateBits = rate * 8 / 1024;  // kilobits
                    if (rate > -1) {
                        float timeToDownload = (length - downloadedTotal) / rate;
                        Log.d("fpvvm downloadRate " + Thread.currentThread().getId() + " " + urlRequest.getUrl(), "" + length + "  " + downloadedTotal + "  " + rateBits + "  " + timeToDownload);
                        if (timeToDownload > urlRequest.getMaxDownloadTime()) {
                            ret = false;
                        } else if (rateBits < urlRequest.getDownloadThreshold()) {
                            ret = false;
                        }
                    }

                    return ret;
                }

                // Starts the first window now, so the first rate is produced after 5 seconds of
                // data.
                public void startRateMonitor(long length) {
                    this.length = length;
                    this.lastTime = SystemClock.elapsedRealtime();
                }

                @Override
                public void cancel(int code, String detail) {
                    urlRequest.setCancelCode(code, detail);
                    urlRequest.triggerOnCancel(DownloaderManager.this);
                    try {
                        getDownloaderAdapter().cancel();
                    } catch (Exception e) {
                        urlRequest.triggerOnException(DownloaderManager.this, e);
                    }
                    closeFileOutputStream();
                    if (getFile().exists()) {
                        Log.i("Filed deleted? " + getFile().delete());
                    }
                    cancelled = true;
                }

                @Override
                public void cancelByTimedOut() {
                    // Unlike a plain cancel, this also frees the slot and schedules the next pass.
                    this.cancel(mOperationalRequirement.getTimedOutCancelCode(), "timed out");
                    onRequestFinished(this);
                }

                @Override
                public void cancelForException() {
                    this.cancel(mOperationalRequirement.getExceptionCancelCode(), "exception");
                    onRequestFinished(this);
                }

                @Override
                public void dataFinished() {
                    // The finish notice goes out before the slot is freed, and finished is set
                    // only after the next pass has been scheduled.
                    closeFileOutputStream();
                    urlRequest.triggerOnFinish(DownloaderManager.this);

                    onRequestFinished(this);
                    finished = true;
                }

                @Override
                public File getFile() {
                    return myFile;
                }

                @Override
                public DownloadMethodAdapter getDownloaderAdapter() {
                    return downloadMethodAdapter;
                }

                @Override
                public String getUrl() {
                    return urlRequest.getUrl();
                }

                @Override
                public boolean hasCancelled() {
                    return cancelled;
                }

                @Override
                public boolean hasFinished() {
                    return finished;
                }

                @Override
                public boolean hasStarted() {
                    return started;
                }

                @Override
                public void sendData(byte[] bytes, int bytesInBuffer) throws Exception {
                    // A slow transfer is reported by throwing to the caller; the bridge does not
                    // cancel itself here.
                    if (length > 0) {
                        if (!aboveThresholdRate(bytesInBuffer)) {
                            throw new Exception("Too slow");
                        }
                    }

                    try {
                        FileOutputStream fos = getFileOutputStream();
                        // Counted before the write, so bytes still count if the write then fails.
                        downloadedTotal += bytesInBuffer;
                        fos.write(bytes, 0, bytesInBuffer);
                    } catch (IOException e) {
                        urlRequest.triggerOnException(DownloaderManager.this, e);
                    }
                }

                @Override
                public void sendException(Exception e) {
                    urlRequest.triggerOnException(DownloaderManager.this, e);
                }

                /**
                 * Copy from an input stream
                 */
                @Override
                public void sendInputStream(InputStream is) {
                    try {
                        int bytesRead = 0;
                        while( (bytesRead = is.read(bytes) ) != -1){

                            Log.i("read " + bytesRead + " bytes");

                            //Write the current buffer
                            getFileOutputStream().write(bytes,0,bytesRead);

                        }

                        dataFinished();

                    } catch (IOException e) {
                        urlRequest.triggerOnException(DownloaderManager.this, e);
                        cancelForException();
                    }
                }

                @Override
                public void start() {
                    getDownloaderAdapter().start(this);
                    started = true;
                }
    };
    } catch (Throwable t) {
        // Any failure while preparing the file ends here, so the caller sees null.
        Log.e("Failed to open file!", t);
    }

    return null;
}

    // Checks the queue on the processing thread and dispatches what may be downloaded
    // to the downloading thread.
    private void processRequests() {
        // The early exit needs mNotices to be set; without it a pass is still posted. sessionEnded
        // on an idle manager reaches this branch.
        if (mDownloadQueue.size() == 0 && !hasStartedDownloads) {
            if (mNotices != null) {
                mNotices.nothingToDownload(this);
                mNotices.downloadsFinished(this);
                return;
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (processLock) {
                    try {
                        boolean downloadingDispatchedForExecution;
                        Log.d("fpvvm DownloaderQueue loop entered. Thread => " + Thread.currentThread().getId(), ", queue size => " + mDownloadQueue.size() + ", currently downloading => " + mCurrentlyDownload.size());
                        do {
                            // Keep dispatching only while downloads are allowed, the queue is not
                            // empty and a slot is free. Example: with a limit of 2 and 2 active
                            // bridges, the loop stops.
                            downloadingDispatchedForExecution = (mDownloadConditions.canDoDownloads() && mDownloadQueue.size() > 0 && mCurrentlyDownload.size() < mSimultaneousMax);

                            if (!downloadingDispatchedForExecution) {
                                break;
                            }
                            // The head is peeked rather than polled, so it stays visible to the
                            // duplicate check until it is added to mCurrentlyDownload.
                            final BaseUrlRequest request = mDownloadQueue.peek();

                            // Allowed requests are dispatched. A denied request is dropped if
                            // notices exist; without notices the pass stops and leaves it at the
                            // head for a later pass.
                            if (canDownload(request)) {
                                {
                                    Log.d("fpvvm DownloaderQueue instance. Thread => " + Thread.currentThread().getId(), ", url =>" + request.getUrl() + ", queue size => " + mDownloadQueue.size() + ", currently downloading => " + mCurrentlyDownload.size() + ", simultaneous max => " + mSimultaneousMax);
                                    // Fires downloadsStarted only for the first dispatch since the
                                    // last finish.
                                    justStartedProtocol();
                                    DownloadMethodAdapter downloadMethodAdapter = mOperationalRequirement.genDownloadMethodFactory().genDownloadMethod();
                                    final DownloaderManager manager = DownloaderManager.this;
                                    final DownloaderInstanceBridge bridge = genBridge(request, downloadMethodAdapter);
                                    // Returning here leaves the request at the head and skips the
                                    // end-of-pass notices; a later pass tries it again.
                                    if (bridge == null) {
                                        Log.e("Failed to initiate download.");
                                        return;
                                    }
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the downloading thread with a start length
                                            // of 0; exceptions from start reach only the request's
                                            // notifier.
                                            request.triggerOnStart(manager, 0);
                                            try {
                                                bridge.start();
                                            } catch (Exception e) {
                                                request.triggerOnException(manager, e);
                                            }
                                        }
                                    };

                                    // Added before posting and before the queue removal, so the
                                    // slot is counted at once and the URL is always in one of the
                                    // two lists.
                                    mCurrentlyDownload.add(bridge);

                                    // Put the operation on a sub thread.
                                    mOperationalRequirement.runOnDownloadingThread(r);

                                    // Remove the dispatched request from the queue.
                                    try {
                                        mDownloadQueue.remove();
                                    } catch (NoSuchElementException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (mNotices != null) {
                                    try {
                                        // Denial is announced first, then the head is dropped and
                                        // the loop moves on to the next request.
                                        mNotices.deniedByDownloadCondition(DownloaderManager.this, request);
                                        mDownloadQueue.remove();
                                    } catch (NoSuchElementException e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (NoSuchElementException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else {
                                    downloadingDispatchedForExecution = false;
                                    break;
                                }
                            }
                        } while (true);
                        Log.d("fpvvm DownloaderQueue loop exited " + Thread.currentThread().getId(), "" + mDownloadQueue.size() + "  " + mCurrentlyDownload.size());

                        // This is always true after the loop, since the loop only leaves through
                        // break, so the pass ends here with a null denial notice and the finish check.
                        if (!downloadingDispatchedForExecution) {
                                // No further request could be dispatched; notify without a specific request.
                                if (mNotices != null) {
                                    mNotices.deniedByDownloadCondition(DownloaderManager.this, null);
                                }
                                if (mDownloadQueue.size() == 0) {
                                    justFinishedProtocol();
                                }
                                return;
                        }

                        // Do we still have things to download?
                        // If not, notify we have done the downloading task.
                        if (mDownloadQueue.size() == 0) {
                            justFinishedProtocol();
                        }
                    } catch (IOException e) {
                        // IOExceptions from building a dispatch go to the host hook; the pass then
                        // ends without the finish check.
                        mOperationalRequirement.onException(e);
                    }
                }
            }
        };

        // Insert a runnable for processing our queue.
        mOperationalRequirement.runOnProcessingThread(runnable);
    }

    // By default every download is allowed.
    public DownloadableConditions mDownloadConditions = new DownloadableConditions() {
        @Override
        public boolean canDoDownloads() {
            return true;
        }

        @Override
        public boolean canBeginDownload(BaseUrlRequest request) {
            return true;
        }

        // Ignored by this default.
        @Override
        public void setDownloadProtocol(DownloadingProtocol protocol) {

        }
    };

    private void justStartedProtocol() {
        if (enteredJustStartState()) {
            if (mNotices != null) {
                mNotices.downloadsStarted(this);
            }
        }
    }

    /**
     * Fires downloadsFinished only once downloads have started and both the queue and the active
     * list are empty. It clears the flag so the next dispatch reports downloadsStarted again.
     * Example: the last bridge finishes, onRequestFinished schedules a pass, the loop breaks on
     * the empty queue, and this method reports the finish.
     */
    private void justFinishedProtocol() {
        if (hasStartedDownloads) {
            if (mDownloadQueue.size() == 0 && mCurrentlyDownload.size() == 0) {
                hasStartedDownloads = false;

                // downloads have hit zero...
                if (mNotices != null) {
                    mNotices.downloadsFinished(this);
                }
            }
        }
    }

    /////////////////////////////
    /////// Methods (setters, getters)

    public void init(OperationalRequirements operationalRequirements) {
        // Must run before enqueue or sessionEnded, since every pass is posted through these
        // requirements.
        mOperationalRequirement = operationalRequirements;

        // Take the number of simultaneous downloads from the requirements.
        setSimultaneousDownloadCount(operationalRequirements.getSimultaneousDownloads());
    }

    /**
     * With an empty queue, nothing started and notices set, this reports nothingToDownload
     * followed by downloadsFinished.
     */
    public void sessionEnded() {
        // Try to (re)start queued downloads.
        processRequests();
    }

    public void setNotices(Notices notices) {
        mNotices = notices;
    }

    /**
     * Affects only passes that run after the call.
     */
    public void setupDownloadConditions(DownloadableConditions downloadConditions) {
        mDownloadConditions = downloadConditions;
    }

    public DownloadableConditions getDownloadConditions() {
        return mDownloadConditions;
    }

    /**
     * Set the amount of simultaneous downloads before going into wait mode.
     */
    private void setSimultaneousDownloadCount(int count) {
        mSimultaneousMax = count;
    }

    /**
     * Active bridges are cancelled with MANAGER_CANCELLED, which deletes their partial files, and
     * the list is cleared without scheduling a pass. Queued requests each get onCancel before the
     * queue is cleared. downloadsCancelled is sent whenever notices exist, even when both flags
     * are false.
     */
    public void cancel(boolean downloads, boolean queue) {
        if (downloads) {
            for (DownloaderInstanceBridge bridge : mCurrentlyDownload) {
                bridge.cancel(MANAGER_CANCELLED, "caller cancelled downloads");
            }
            mCurrentlyDownload.clear();
        }

        if (queue) {
            for (BaseUrlRequest r : mDownloadQueue) {
                r.triggerOnCancel(this);
            }
            mDownloadQueue.clear();
        }

        if (mNotices != null) {
            mNotices.downloadsCancelled(this);
        }
    }

    /**
     * The duplicate check and add run under lockAddToQueue, and the pass is scheduled outside that
     * lock. The same request is returned to the caller.
     */
    public <_Model_> UrlRequest<_Model_> enqueue(UrlRequest<_Model_> request) throws DuplicatedUnprocessedRequestException {
        synchronized (lockAddToQueue) {
            if (!addToQueue(request)) {
                throw new DuplicatedUnprocessedRequestException("Duplicated url " + request.getUrl());
            }
        }

        processRequests();

        return request;
    }
}
