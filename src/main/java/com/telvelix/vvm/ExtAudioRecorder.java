package com.telvelix.vvm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telvelix.vvm.utils.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a file: uncompressed, as a 16-bit mono PCM WAV file (8 kHz) written
 * from AudioRecord; compressed, as AMR through MediaRecorder. Use: getInstance, setOutputFile,
 * prepare, start, stop, release.
 */
public class ExtAudioRecorder {
    public static final int SAMPLE_RATE = 8000;
    public static final int CHANNELS = 1;
    public static final int BITS_PER_SAMPLE = 16;

    /**
     * INITIALIZING, then READY after prepare, RECORDING after start and STOPPED after stop. A call
     * in the wrong state moves to ERROR, and no method leaves ERROR or STOPPED, so each recording
     * needs a new instance.
     */
    public enum State {INITIALIZING, READY, RECORDING, ERROR, STOPPED}

    public final boolean myCompressed;
    public State myState = State.INITIALIZING;
    public String myFilePath;
    public AudioRecord myAudioRecord;
    public MediaRecorder myMediaRecorder;
    public RandomAccessFile myWavFile;
    public Thread myRecordingThread;
    public volatile boolean myKeepRecording;
    public int myBufferSize;
    public long myPayloadSize;

    public static ExtAudioRecorder getInstance(boolean compressed) {
        return new ExtAudioRecorder(compressed);
    }

    public ExtAudioRecorder(boolean compressed) {
        myCompressed = compressed;
    }

    public State getState() {
        return myState;
    }

    public void setOutputFile(String path) {
        // Ignored once prepare has run.
        if (myState == State.INITIALIZING) {
            myFilePath = path;
        }
    }

    /**
     * Opens the audio source and the output file; on any failure the recorder is left in ERROR.
     */
    public void prepare() {
        if (myState != State.INITIALIZING || myFilePath == null) {
            Log.e("ExtAudioRecorder", "prepare() called in state " + myState + " or without an output file");
            myState = State.ERROR;
            return;
        }
        try {
            if (myCompressed) {
                myMediaRecorder = new MediaRecorder();
                myMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                myMediaRecorder.setOutputFile(myFilePath);
                myMediaRecorder.prepare();
            } else {
                // Holds at least 0.2 s of audio: 8000 / 5 = 1600 samples * 2 bytes = 3200 bytes,
                // or the platform minimum if that is larger.
                myBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
                myAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, myBufferSize);
                // A failed AudioRecord reports through its state rather than throwing. The
                // exception turns this into ERROR via the catch.
                if (myAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord could not be initialized");
                }
                myWavFile = new RandomAccessFile(myFilePath, "rw");
                // Truncates an existing file so old bytes never trail the new recording.
                myWavFile.setLength(0);
                // A header with size 0 reserves the first 44 bytes. stop rewrites it with the real
                // sizes.
                writeHeader(0);
                myPayloadSize = 0;
            }
            myState = State.READY;
        } catch (Exception e) {
            Log.e("ExtAudioRecorder", "prepare failed", e);
            myState = State.ERROR;
        }
    }

    public void start() {
        if (myState != State.READY) {
            Log.e("ExtAudioRecorder", "start() called in state " + myState);
            myState = State.ERROR;
            return;
        }
        if (myCompressed) {
            myMediaRecorder.start();
        } else {
            myAudioRecord.startRecording();
            // Set before the thread starts, so the loop does not exit at once.
            myKeepRecording = true;
            myRecordingThread = new Thread(this::recordLoop, "ExtAudioRecorder");
            myRecordingThread.start();
        }
        myState = State.RECORDING;
    }

    /**
     * Stops recording and completes the file (for WAV, writes the final sizes into the header).
     */
    public void stop() {
        if (myState != State.RECORDING) {
            Log.e("ExtAudioRecorder", "stop() called in state " + myState);
            myState = State.ERROR;
            return;
        }
        if (myCompressed) {
            myMediaRecorder.stop();
        } else {
            // The loop ends after its current read. join waits at most 2 s, and the header is then
            // written even if the thread is still running.
            myKeepRecording = false;
            try {
                myRecordingThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            myAudioRecord.stop();
            try {
                writeHeader(myPayloadSize);
                myWavFile.close();
            } catch (IOException e) {
                Log.e("ExtAudioRecorder", "could not complete " + myFilePath, e);
            }
        }
        myState = State.STOPPED;
    }

    /**
     * Frees the audio source; a recording still running is stopped first and its file deleted.
     */
    public void release() {
        // stop completes and closes the file, which is then deleted because the caller never
        // finished the recording.
        if (myState == State.RECORDING) {
            stop();
            new java.io.File(myFilePath).delete();
        }
        if (myAudioRecord != null) {
            myAudioRecord.release();
            myAudioRecord = null;
        }
        if (myMediaRecorder != null) {
            myMediaRecorder.release();
            myMediaRecorder = null;
        }
        // Closes the file when stop never ran, for example after prepare alone.
        if (myWavFile != null) {
            try {
                myWavFile.close();
            } catch (IOException ignored) {
            }
            myWavFile = null;
        }
    }

    private void recordLoop() {
        byte[] buffer = new byte[myBufferSize];
        while (myKeepRecording) {
            // A zero or negative result (an error code) is not written. The thread sleeps 20 ms
            // and tries again.
            int read = myAudioRecord.read(buffer, 0, buffer.length);
            try {
                if (read > 0) {
                    myWavFile.write(buffer, 0, read);
                    // Only this thread adds to the size, and stop reads it after join.
                    myPayloadSize += read;
                } else {
                    Thread.sleep(20);
                }
            } catch (IOException e) {
                Log.e("ExtAudioRecorder", "write failed", e);
                // Ends the loop, but the state stays RECORDING until stop.
                myKeepRecording = false;
            } catch (InterruptedException e) {
                myKeepRecording = false;
            }
        }
    }

    private void writeHeader(long payloadSize) throws IOException {
        // 8000 * 1 * 16 / 8 = 16000 bytes per second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        myWavFile.seek(0);
        // WAV numbers are little-endian, while RandomAccessFile writes big-endian, hence
        // reverseBytes on every field.
        myWavFile.writeBytes("RIFF");
        // The RIFF size is the file length minus 8: 36 header bytes plus the payload. For example,
        // 1 s of audio gives 16000 + 36 = 16036.
        myWavFile.writeInt(Integer.reverseBytes((int) (36 + payloadSize)));
        myWavFile.writeBytes("WAVE");
        myWavFile.writeBytes("fmt ");
        // A fmt chunk of 16 bytes, followed by format 1 (PCM).
        myWavFile.writeInt(Integer.reverseBytes(16));
        myWavFile.writeShort(Short.reverseBytes((short) 1));
        myWavFile.writeShort(Short.reverseBytes((short) CHANNELS));
        myWavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        myWavFile.writeInt(Integer.reverseBytes(byteRate));
        // Block align is 1 * 16 / 8 = 2 bytes per frame.
        myWavFile.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
        myWavFile.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
        myWavFile.writeBytes("data");
        myWavFile.writeInt(Integer.reverseBytes((int) payloadSize));
        // Leaves the pointer at the end of the file, so recordLoop appends after the header.
        myWavFile.seek(myWavFile.length());
    }
}
