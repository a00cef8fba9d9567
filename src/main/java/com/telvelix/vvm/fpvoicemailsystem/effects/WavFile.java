package com.telvelix.vvm.fpvoicemailsystem.effects;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the samples of a PCM WAV file (8, 16, 24 or 32 bits, any number of channels) as doubles
 * between -1 and 1, frame by frame, channels interleaved.
 */
public class WavFile {
    public final InputStream myStream;
    public final int myNumChannels;
    public final int myBytesPerSample;
    public final long myNumFrames;
    public long myFramesRead;

    private WavFile(InputStream stream, int numChannels, int bitsPerSample, long numFrames) {
        myStream = stream;
        myNumChannels = numChannels;
        // Rounds up to whole bytes: 12 bits gives 2 bytes, 24 bits gives 3.
        myBytesPerSample = (bitsPerSample + 7) / 8;
        myNumFrames = numFrames;
    }

    /**
     * Reads the RIFF header up to the start of the "data" chunk; the returned reader is then
     * positioned at the first sample.
     */
    public static WavFile openWavFile(File file) throws IOException, WavFileException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] header = new byte[12];
            readFully(in, header, 12);
            // Bytes 4 to 7 hold the RIFF size, which is not checked.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new WavFileException("Not a RIFF/WAVE file: " + file);
            }
            int numChannels = 0;
            int bitsPerSample = 0;
            int blockAlign = 0;
            boolean haveFormat = false;
            byte[] chunkHeader = new byte[8];
            while (true) {
                readFully(in, chunkHeader, 8);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                // The chunk size excludes the 8-byte header and any pad byte.
                long size = littleEndian(chunkHeader, 4, 4);
                if ("fmt ".equals(id)) {
                    // PCM fields: format at offset 0, channels at 2, block align at 12, bits per
                    // sample at 14.
                    byte[] fmt = new byte[(int) size];
                    readFully(in, fmt, fmt.length);
                    int audioFormat = (int) littleEndian(fmt, 0, 2);
                    if (audioFormat != 1) {
                        throw new WavFileException("Compressed WAV files are not supported (format " + audioFormat + ")");
                    }
                    numChannels = (int) littleEndian(fmt, 2, 2);
                    blockAlign = (int) littleEndian(fmt, 12, 2);
                    bitsPerSample = (int) littleEndian(fmt, 14, 2);
                    if (numChannels < 1 || bitsPerSample < 8 || bitsPerSample > 32 || blockAlign < 1) {
                        throw new WavFileException("Unsupported WAV format");
                    }
                    haveFormat = true;
                    // RIFF pads chunks of odd size to an even length. Skipping the pad keeps the
                    // next chunk header aligned.
                    if ((size & 1) == 1) in.skip(1);
                } else if ("data".equals(id)) {
                    if (!haveFormat) {
                        throw new WavFileException("Data chunk before format chunk");
                    }
                    // 44100 data bytes at block align 4 (16-bit stereo) give 11025 frames. The
                    // stream stays open for readFrames.
                    return new WavFile(in, numChannels, bitsPerSample, size / blockAlign);
                } else {
                    // Unknown chunks such as LIST are skipped together with their pad byte.
                    long toSkip = size + (size & 1);
                    while (toSkip > 0) {
                        long skipped = in.skip(toSkip);
                        // A skip of 0 is taken as the end of the file. Without this check the loop
                        // could spin forever.
                        if (skipped <= 0) throw new WavFileException("No data chunk");
                        toSkip -= skipped;
                    }
                }
            }
        } catch (EOFException e) {
            in.close();
            throw new WavFileException("Truncated WAV file: " + file);
        } catch (IOException | WavFileException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    public long getNumFrames() {
        return myNumFrames;
    }

    public int getNumChannels() {
        return myNumChannels;
    }

    /**
     * Fills the buffer with up to numFramesToRead frames (numFramesToRead * channels values) and
     * returns how many frames were read; 0 at the end of the data.
     */
    public int readFrames(double[] buffer, int numFramesToRead) throws IOException, WavFileException {
        byte[] sample = new byte[myBytesPerSample];
        int index = 0;
        int frames = 0;
        // Stops at the end of the data chunk, even if other chunks follow it.
        for (; frames < numFramesToRead && myFramesRead < myNumFrames; frames++, myFramesRead++) {
            for (int c = 0; c < myNumChannels; c++) {
                try {
                    readFully(myStream, sample, myBytesPerSample);
                } catch (EOFException e) {
                    throw new WavFileException("WAV data ends early");
                }
                // The buffer must hold numFramesToRead * channels values.
                buffer[index++] = toDouble(sample);
            }
        }
        return frames;
    }

    public void close() throws IOException {
        myStream.close();
    }

    private double toDouble(byte[] sample) {
        if (myBytesPerSample == 1) {
            // 8-bit samples are unsigned, centred on 128
            return ((sample[0] & 0xff) - 128) / 128.0;
        }
        long value = littleEndian(sample, 0, myBytesPerSample);
        int bits = myBytesPerSample * 8;
        // sign-extend
        value = (value << (64 - bits)) >> (64 - bits);
        // Divides by 2^(bits-1): a 16-bit -32768 gives -1.0, and 32767 gives just under 1.
        return value / (double) (1L << (bits - 1));
    }

    private static long littleEndian(byte[] bytes, int offset, int count) {
        long value = 0;
        // Least significant byte first: the bytes 0x10 0x27 give 0x2710, which is 10000.
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    private static void readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int read = in.read(buffer, done, length - done);
            // read returns -1 at the end of the stream. Callers turn this EOFException into a
            // WavFileException.
            if (read < 0) throw new EOFException();
            done += read;
        }
    }
}
