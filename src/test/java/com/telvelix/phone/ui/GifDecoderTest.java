package com.telvelix.phone.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** The GIF rules MMS bubbles rest on: LZW frames, delays, loop count, byte progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifDecoderTest {

    /** 4x4, looping forever; frame 1 red over blue (100 ms), frame 2 green/white stripes (200 ms). */
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 4, 0, 4, 0, -127, 0, 0, -1, 0, 0, 0, 0, -1, 0, -1, 0,
            -1, -1, -1, 33, -1, 11, 78, 69, 84, 83, 67, 65, 80, 69, 50, 46, 48, 3, 1, 0, 0, 0, 33, -7, 4, 0, 10, 0,
            0, 0, 44, 0, 0, 0, 0, 4, 0, 4, 0, 0, 2, 5, -124, 111, -95, -85, 5, 0, 33, -7, 4, 0, 20, 0, 0, 0, 44, 0,
            0, 0, 0, 4, 0, 4, 0, 0, 2, 4, -44, -116, -89, 89, 0, 59};

    @Test
    public void decodesEveryFrameWithItsDelayAndReportsProgress() {
        GifDecoder decoder = new GifDecoder();
        // read parses the header and only the first frame, so the count is 1 before complete.
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(GIF)));
        assertEquals(1, decoder.getFrameCount());
        final List<Long> progress = new ArrayList<>();
        // The responder is set before complete, so it receives the byte counts of the remaining
        // frames.
        decoder.setByteResponder(progress::add);
        decoder.complete();

        assertEquals(2, decoder.getFrameCount());
        // A loop count of 0 means the animation loops forever.
        assertEquals(0, decoder.getLoopCount());
        // Delays come back in milliseconds; GIF stores them in hundredths of a second, so this is
        // ten times the stored value.
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        Bitmap first = decoder.getFrame(0);
        assertEquals(Color.RED, first.getPixel(3, 1));
        assertEquals(Color.BLUE, first.getPixel(0, 2));
        Bitmap second = decoder.getFrame(1);
        assertEquals(Color.GREEN, second.getPixel(0, 0));
        assertEquals(Color.WHITE, second.getPixel(1, 3));
        // The last progress value equals the full length, so every byte up to the trailer was
        // read.
        assertEquals(Long.valueOf(GIF.length), progress.get(progress.size() - 1));
    }

    @Test
    public void notAGifIsAFormatError() {
        GifDecoder decoder = new GifDecoder();
        // Four bytes without the GIF signature: a format error, with no frame kept.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new ByteArrayInputStream("PNG?".getBytes())));
        assertEquals(0, decoder.getFrameCount());
    }
}
