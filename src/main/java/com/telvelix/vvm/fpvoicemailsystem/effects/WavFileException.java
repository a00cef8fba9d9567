package com.telvelix.vvm.fpvoicemailsystem.effects;

/**
 * A file that is not a PCM WAV file this reader understands.
 */
public class WavFileException extends Exception {
    /**
     * Thrown for bad headers, compressed formats and truncated data alike.
     */
    public WavFileException(String message) {
        super(message);
    }
}
