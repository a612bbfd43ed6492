package com.bribetix.scene.frame.patternphoto.image.cache;

import android.graphics.Bitmap;

/** Blurs bitmaps with a box blur, run twice each way, on a copy. */
public class BitmapBlurUtils {
    /** The radius of the strong blur behind the status bar and the settings screens. */
    private static final int DEFAULT_RADIUS = 20;

    public static Bitmap blur(Bitmap source) {
        return blurWithRadius(source, DEFAULT_RADIUS);
    }

    /** Returns a blurred copy of source, or null when source is missing or recycled. */
    public static Bitmap blurWithRadius(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Averages each run of 2*radius+1 pixels along lines of length len, step apart. */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
