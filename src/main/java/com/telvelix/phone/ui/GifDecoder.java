/*
 * Turns a whole GIF stream into full-canvas ARGB bitmaps and per-frame delays. Every parser helper
 * moves the shared pos cursor through the buffered bytes. On truncated or malformed input a helper
 * sets status instead of throwing, so each step checks status. Each image is LZW-decoded and drawn
 * onto a persistent canvas, after the previous frame's disposal method is applied, and the canvas
 * is then copied into a new Bitmap.
 */
package com.telvelix.phone.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF (GIF87a/89a) into full-size frames. read() loads the stream and decodes
 * the first frame; complete() decodes the remaining frames, reporting progress in bytes to the
 * BytesRead responder.
 */
public class GifDecoder {

    /**
     * Values returned by read() and getStatus(); once status leaves STATUS_OK no more frames are
     * decoded.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    public interface BytesRead {
        void totalBytesRead(long total);
    }

    /**
     * Size of the LZW dictionary: GIF codes are at most 12 bits wide, giving 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private byte[] data;
    private int pos;
    private int status = STATUS_OK;
    private BytesRead byteResponder;

    private int width;
    private int height;
    private int[] globalColorTable;
    private int backgroundIndex;
    /**
     * Stays 1 unless a NETSCAPE2.0 loop block gives another value.
     */
    private int loopCount = 1;

    // graphic control extension of the next image
    private int dispose;
    /**
     * Disposal of the frame just drawn, applied before the next one is drawn.
     */
    private int lastDispose;
    private boolean transparency;
    private int transIndex;
    private int delay;

    /**
     * Pixels of the whole logical screen, carried from frame to frame; every frame bitmap is a
     * copy of it.
     */
    private int[] canvas;
    /**
     * Canvas saved before drawing a frame whose disposal is 3, and restored before the next frame.
     */
    private int[] previousCanvas;
    /**
     * Area of the last frame, which disposal 2 clears.
     */
    private int lastX, lastY, lastW, lastH;
    private boolean finished;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    public void setByteResponder(BytesRead responder) {
        this.byteResponder = responder;
    }

    /** Loads the GIF and decodes its first frame. Returns STATUS_OK or an error status. */
    public int read(InputStream is) {
        if (is == null) {
            return status = STATUS_OPEN_ERROR;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is read in 16 KB chunks until read returns no more bytes.
            byte[] buf = new byte[16384];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
            is.close();
        } catch (IOException e) {
            return status = STATUS_OPEN_ERROR;
        }
        pos = 0;
        readHeader();
        // The first frame is decoded only after a good header; on error the status comes back with
        // no frames.
        if (status == STATUS_OK) {
            readNextFrame();
        }
        return status;
    }

    /** Decodes the frames after the first one. */
    public void complete() {
        // Stops at the trailer or on error, and frames decoded before an error stay available.
        // Progress is the byte offset reached, such as 5000 of a 20000-byte file.
        while (status == STATUS_OK && !finished) {
            readNextFrame();
            if (byteResponder != null) {
                byteResponder.totalBytesRead(pos);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        // An index out of range gives null rather than throwing, and getDelay gives -1.
        return (n >= 0 && n < frames.size()) ? frames.get(n) : null;
    }

    /** Delay of frame n in milliseconds (100 ms when the file gives none). */
    public int getDelay(int n) {
        return (n >= 0 && n < delays.size()) ? delays.get(n) : -1;
    }

    /** 0 means loop forever. */
    public int getLoopCount() {
        return loopCount;
    }

    public void clearBitmaps() {
        // Recycles every frame bitmap to free its pixels; bitmaps already handed out by getFrame
        // can't be used afterwards.
        for (Bitmap b : frames) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        frames.clear();
        delays.clear();
    }

    // ---- parsing ----

    private int read() {
        // Past the end it sets a format error and returns 0, so callers carry on with zeros and
        // check status later.
        if (pos >= data.length) {
            status = STATUS_FORMAT_ERROR;
            return 0;
        }
        return data[pos++] & 0xff;
    }

    private int readShort() {
        // Little-endian as GIF stores it, and Java evaluates the left read first: bytes 0x40 0x01
        // give 320.
        return read() | (read() << 8);
    }

    private byte[] readBlock() {
        // A sub-block is a length byte followed by that many bytes. Length 0 is the terminator and
        // returns an empty array with status unchanged, while a block that runs past the end sets
        // a format error.
        int size = read();
        if (size <= 0 || pos + size > data.length) {
            if (size > 0) status = STATUS_FORMAT_ERROR;
            return new byte[0];
        }
        byte[] block = new byte[size];
        System.arraycopy(data, pos, block, 0, size);
        pos += size;
        return block;
    }

    private void skipBlocks() {
        int size;
        do {
            // Skips sub-blocks by their lengths up to the zero terminator; if pos goes past the
            // end, the next read() sets the format error.
            size = read();
            pos += size;
        } while (size > 0 && status == STATUS_OK);
    }

    private int[] readColorTable(int entries) {
        // Three bytes per entry; a table running past the end sets an error and returns null.
        if (pos + entries * 3 > data.length) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        int[] table = new int[entries];
        for (int i = 0; i < entries; i++) {
            int r = data[pos++] & 0xff, g = data[pos++] & 0xff, b = data[pos++] & 0xff;
            // Packs an opaque ARGB value: r=0x12, g=0x34, b=0x56 gives 0xFF123456.
            table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void readHeader() {
        // 13 bytes are the signature plus the logical screen descriptor. Only 'GIF' is checked;
        // the three version bytes are stepped over by jumping to 6.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = read();
        boolean gctFlag = (packed & 0x80) != 0;
        // The low three bits n give a table of 2^(n+1) entries: n=0 gives 2 and n=7 gives 256.
        int gctSize = 2 << (packed & 7);
        backgroundIndex = read();
        read(); // pixel aspect ratio
        if (gctFlag) {
            globalColorTable = readColorTable(gctSize);
        }
        // The size is checked in long arithmetic, so 65535 by 65535 (over the int range) fails
        // here and width*height below cannot wrap.
        if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        try {
            // A canvas too large for the heap becomes a format error instead of a crash.
            canvas = new int[width * height];
        } catch (OutOfMemoryError e) {
            status = STATUS_FORMAT_ERROR;
        }
    }

    /** Reads blocks up to and including the next image. */
    private void readNextFrame() {
        while (status == STATUS_OK) {
            int code = read();
            if (status != STATUS_OK) {
                return;
            }
            switch (code) {
                case 0x2C: // image descriptor
                    readImage();
                    return;
                case 0x21: // extension
                    int label = read();
                    // 0xF9 is the graphic control for the next image and 0xFF an application
                    // extension; any other extension is skipped.
                    if (label == 0xF9) {
                        readGraphicControl();
                    } else if (label == 0xFF) {
                        byte[] app = readBlock();
                        // The application block is an 8-byte identifier plus a 3-byte code; only
                        // the NETSCAPE2.0 loop block is parsed, and other application data is
                        // skipped.
                        if (new String(app).startsWith("NETSCAPE2.0")) {
                            readNetscape();
                        } else {
                            skipBlocks();
                        }
                    } else {
                        skipBlocks();
                    }
                    break;
                case 0x3B: // trailer
                    finished = true;
                    return;
                // Zero bytes between blocks are ignored.
                case 0x00:
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
                    return;
            }
        }
    }

    private void readGraphicControl() {
        read(); // block size
        int packed = read();
        // Bits 2-4 hold the disposal method and bit 0 the transparency flag: packed 0x09 gives
        // dispose 2 with transparency on.
        dispose = (packed & 0x1c) >> 2;
        transparency = (packed & 1) != 0;
        // GIF gives the delay in hundredths of a second: 5 becomes 50 ms, and 0 becomes 100 ms.
        delay = readShort() * 10;
        if (delay <= 0) delay = 100;
        transIndex = read();
        read(); // terminator
    }

    private void readNetscape() {
        int size;
        do {
            size = read();
            if (size >= 3 && pos + size <= data.length) {
                // Sub-block id 1 carries the 16-bit little-endian loop count.
                if (data[pos] == 1) {
                    loopCount = (data[pos + 1] & 0xff) | ((data[pos + 2] & 0xff) << 8);
                }
            }
            pos += size;
        } while (size > 0 && status == STATUS_OK);
    }

    private void readImage() {
        // Position and size inside the logical screen.
        int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        boolean interlace = (packed & 0x40) != 0;
        // A local color table overrides the global one; with neither, the image is rejected.
        int[] colorTable = lctFlag ? readColorTable(2 << (packed & 7)) : globalColorTable;
        if (colorTable == null || status != STATUS_OK) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        // Long multiplication keeps a huge iw*ih from wrapping into a small buffer.
        if ((long) iw * ih > Integer.MAX_VALUE) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        byte[] pixels;
        try {
            pixels = decodeImageData(iw * ih);
        } catch (OutOfMemoryError e) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        if (status != STATUS_OK) {
            return;
        }

        // dispose of the previous frame
        if (lastDispose == 2) {
            // Disposal 2 clears the previous frame's area to 0 (transparent), clipped to the
            // canvas.
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                for (int x = lastX; x < Math.min(lastX + lastW, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (lastDispose == 3 && previousCanvas != null) {
            // Disposal 3 restores the canvas as it was before that frame was drawn.
            System.arraycopy(previousCanvas, 0, canvas, 0, canvas.length);
        }
        // The snapshot is taken after the previous disposal, so it holds the canvas this frame is
        // drawn over.
        if (dispose == 3) {
            previousCanvas = canvas.clone();
        }

        // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
        // from 2, then every 2nd from 1. With ih=10 the order is 0,8,4,2,6,1,3,5,7,9.
        int pass = 1, inc = 8, line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2: line = 4; break;
                        case 3: line = 2; inc = 4; break;
                        case 4: line = 1; inc = 2; break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            // Rows and columns outside the logical screen are dropped.
            if (y >= height) continue;
            for (int j = 0; j < iw; j++) {
                int x = ix + j;
                if (x >= width) break;
                int index = pixels[i * iw + j] & 0xff;
                // Transparent pixels leave the canvas showing what was there before.
                if (transparency && index == transIndex) continue;
                // An index beyond the table leaves the pixel unchanged.
                if (index < colorTable.length) {
                    canvas[y * width + x] = colorTable[index];
                }
            }
        }
        // Each frame is a fresh copy of the whole canvas, so later drawing does not change earlier
        // frames.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay > 0 ? delay : 100);

        // This frame's disposal and area are kept for the next image, and the control extension
        // values are reset.
        lastDispose = dispose;
        lastX = ix; lastY = iy; lastW = iw; lastH = ih;
        dispose = 0;
        transparency = false;
        delay = 0;
    }

    /** LZW-decodes the image data sub-blocks into npix color indices. */
    private byte[] decodeImageData(int npix) {
        // Pixels never reached stay at index 0.
        byte[] pixels = new byte[npix];
        int dataSize = read();
        // Minimum code size from 1 to 11, so the first code width is 2 to 12 bits.
        if (dataSize < 1 || dataSize > 11) {
            status = STATUS_FORMAT_ERROR;
            return pixels;
        }
        // With dataSize 8, 256 is the clear code, 257 ends the data, 258 is the first new entry,
        // and codes start 9 bits wide.
        int clear = 1 << dataSize;
        int endOfInfo = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        // Entry k is the string for prefix[k] followed by suffix[k]; stack holds one decoded
        // string in reverse order.
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int bits = 0, datum = 0, first = 0, top = 0, pi = 0;
        byte[] block = new byte[0];
        int bi = 0;
        while (pi < npix) {
            if (top == 0) {
                // Bits are gathered least significant first from the sub-blocks into datum until a
                // whole code is there.
                while (bits < codeSize) {
                    if (bi >= block.length) {
                        block = readBlock();
                        bi = 0;
                        if (block.length == 0) {
                            // data ended early: leave the rest as index 0
                            return pixels;
                        }
                    }
                    datum += (block[bi++] & 0xff) << bits;
                    bits += 8;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot, or the end code, stops decoding; the remaining
                // pixels stay 0 and the rest of the data is skipped.
                if (code > available || code == endOfInfo) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is output as it is and becomes the previous code.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table stands for the previous string plus that string's
                // first character.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the chain back to a root code and pushes each suffix, so the string comes
                // out reversed on the stack.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                // The new entry is the previous string plus this string's first character. The
                // table stops growing at 4096 entries and keeps 12-bit codes.
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows by a bit when the next free code needs it: at 512 with 9-bit
                    // codes, codeMask 511 plus 512 gives 1023 and 10 bits.
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            // Pops one pixel per loop; a new code is read only when the stack is empty.
            top--;
            pixels[pi++] = stack[top];
        }
        // skip the rest of the image data sub-blocks
        skipBlocks();
        return pixels;
    }
}
