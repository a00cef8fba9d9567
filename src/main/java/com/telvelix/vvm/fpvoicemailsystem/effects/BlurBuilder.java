package com.telvelix.vvm.fpvoicemailsystem.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Makes a blurred copy of a picture off the main thread (scaled down, box-blurred, scaled back)
 * and shows it in an ImageView.
 */
public class BlurBuilder {
    /**
     * Blurring a quarter-size copy does a sixteenth of the work. Scaling back up widens the blur,
     * so radius 4 covers about 16 source pixels.
     */
    public static final float BITMAP_SCALE = 0.25f;
    public static final int BLUR_RADIUS = 4;

    /**
     * Sets the blurred copy of source on target and then runs onDone, both on the main thread. A
     * null source (nothing drawn yet) only runs onDone.
     */
    public static void blur(Context context, Bitmap source, ImageView target, Runnable onDone) {
        Handler main = new Handler(Looper.getMainLooper());
        if (source == null) {
            main.post(onDone);
            return;
        }
        // Copied so the worker thread reads its own ARGB_8888 bitmap while the caller keeps using
        // the source.
        final Bitmap input = source.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(() -> {
            // Runs on the worker thread. Only the view update goes back to the main thread, since
            // views must be touched there.
            Bitmap blurred = blur(input);
            main.post(() -> {
                target.setImageBitmap(blurred);
                if (onDone != null) onDone.run();
            });
        }, "BlurBuilder").start();
    }

    /**
     * A two-pass box blur on a quarter-size copy.
     */
    public static Bitmap blur(Bitmap source) {
        // At least 1, so a tiny source still gives a valid bitmap: a width of 1 times 0.25 rounds
        // to 0, which is raised to 1.
        int width = Math.max(1, Math.round(source.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(source.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // Horizontal, then vertical: two one-dimensional passes give a 9x9 box average with 18
        // reads per pixel instead of 81.
        boxBlur(pixels, pass, width, height, true);
        boxBlur(pass, pixels, width, height, false);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    int sx = horizontal ? x + k : x;
                    int sy = horizontal ? y : y + k;
                    // Edge pixels average only the neighbours that exist. n is at least 1, since k
                    // = 0 always reads the pixel itself.
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
                    int p = in[sy * width + sx];
                    // >>> keeps alpha unsigned. The other channels are masked after the shift.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
