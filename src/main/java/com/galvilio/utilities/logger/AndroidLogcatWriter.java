package com.galvilio.utilities.logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidLogcatWriter
{
    /**
     * Android-specific: Logcat output:
     */
    private FileOutputStream logcatOutputStream = null;

    /**
     * Android-specific: Thread that reads logcat and writes it to 'logcatOutputStream':
     */
    private Thread writerThread = null;

    private static final String TAG = AndroidLogcatWriter.class.getCanonicalName();

    /**
     * Returns null on a null or empty path, a failed create, a non-file path or an open error;
     * callers treat null as failure.
     */
    private static FileOutputStream createFileOutputStream(final String path,
                                                           LogcatWriterOpt outputFileOpt)
    {
        if (path == null || path.isEmpty())
            return null;

        File outFile = new File(path);

        if (!outFile.exists()) {
            try {
                //the file does not exist yet lets create it first
                if (!outFile.createNewFile()) {
                    Logger.d(TAG, "Failed to create new file at: '" + path);
                    return null;
                }
            } catch (IOException e) {
                Logger.d(TAG, "Exception trying to create: '" + path + "'; " + e.toString());
                e.printStackTrace();
                return null;
            }
        }

        if (!outFile.isFile()) {
            Logger.d(TAG, "Cannot use: '" + path + "'; It is NOT a file!");
            return null;
        }

        //At this point it is guaranteed that the file exists and that it is a file
        try {
            // The append flag is true only for AppendToExistingFile; any other option, including
            // null, truncates.
            return new FileOutputStream(outFile,
                    (outputFileOpt == LogcatWriterOpt.AppendToExistingFile));
        } catch (IOException e) {
            Logger.d(TAG, "Exception trying to open: '" + path + "'; " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts writing from logcat into a file at the path provided.
     * <p>
     * If the operation is successful (the new stream was opened), the previous writer thread is stopped.
     * If the operation fails, the previous stream (if any) stays active.
     *
     * @return True if writing logcat to the new file has been started. False otherwise.
     */
    public synchronized boolean start(final String filePath, LogcatWriterOpt outputFileOpt)
    {
        final FileOutputStream newOutputStream = createFileOutputStream(filePath, outputFileOpt);

        if (newOutputStream == null) {
            Logger.d(TAG, "Failed to open: '" + filePath + "'; Cannot start logcat writer");
            return false;
        }

        // Only interrupts the old thread; it closes its own stream when its loop ends.
        stop();

        logcatOutputStream = newOutputStream;

        // the 'createFileOutputStream' method fails if filePath is null,
        // so we don't need to do any test here for the filePath variable
        writerThread = new Thread("Android logcat writer thread") {
            @Override
            public void run()
            {
                // Captured once so a later start replacing the field cannot redirect this thread's
                // writes.
                FileOutputStream currentLogcatOutStream = newOutputStream;

                byte[] buf = new byte[4096];

                Process logcat = null;

                try {
                    // Error output is merged into stdout so a single stream read covers both.
                    logcat = new ProcessBuilder()
                            .command("logcat", "-v", "time")
                            .redirectErrorStream(true)
                            .start();

                    BufferedInputStream logcatInputStream = new BufferedInputStream(logcat.getInputStream(), buf.length);

                    int readBytes;

                    // The interrupt is only checked between reads, so a blocked read can delay
                    // exit until logcat emits more data or ends; a read of 0 or -1 ends the loop.
                    while (!this.isInterrupted() && ((readBytes = logcatInputStream.read(buf, 0, buf.length)) > 0)) {
                        currentLogcatOutStream.write(buf, 0, readBytes);

                        //make sure that data is written as fast as possible!
                        currentLogcatOutStream.flush();
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "Exception while reading from logcat: " + e.toString());
                    e.printStackTrace();
                } finally {
                    // Making sure that the reading process is killed after exiting the loop
                    if (logcat != null) {
                        // Destroying logcat here also runs after an IOException, so no child
                        // process outlives the loop.
                        logcat.destroy();
                    }
                }

                // reading has ended, so the output stream is no longer needed:
                try { currentLogcatOutStream.close(); } catch (IOException e) {
                    // ignored
                }
            }
        };

        writerThread.start();

        return true;
    }

    /**
     * Stops writing log messages to a file.
     * <p>
     * If logging was already stopped, this method will do nothing.
     */
    public synchronized void stop()
    {
        if (writerThread != null) {
            writerThread.interrupt();
            writerThread = null;
        }

        // we don't close the output stream, because it's used in the writing thread
        // and that thread might still be writing some data; the thread closes it when it ends.
    }

    /**
     * Returns true if writing to log is enabled.
     * NOTE: This status may be inaccurate if the file becomes unavailable for writing.
     *
     * @return True writing to the log file is enabled. False otherwise.
     */
    public boolean isStarted()
    {
        boolean isStarted = false;
        synchronized(this) {
            isStarted = (writerThread != null);
        }
        return isStarted;
    }
}
