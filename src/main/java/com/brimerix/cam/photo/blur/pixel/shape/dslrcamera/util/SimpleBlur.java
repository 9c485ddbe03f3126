/*
 * Blurs a picture by scaling it first, then running a box average twice over its rows and columns.
 * The averages use running sums, so each pass costs the same whatever the radius.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.graphics.Bitmap;

public class SimpleBlur {

    /**
     * The picture scaled by scale and blurred with the radius, as a new bitmap. Two box passes
     * each way (running sums) give a tent-shaped kernel reaching the radius.
     */
    public static Bitmap blur(Bitmap src, float scale, int radius) {
        // Keeps each side at least 1 pixel, so a tiny scale never gives an empty bitmap.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two passes of a box half the radius wide give a tent about the full radius wide; a
        // radius of 0 or 1 still uses half 1.
        int half = Math.max(1, radius / 2);
        int[] tmp = new int[pixels.length];
        for (int i = 0; i < 2; i++) {
            // The first call averages along rows: neighbours are 1 index apart and rows are width
            // apart. The second averages along columns: neighbours are width apart and columns 1
            // apart. The result ends back in pixels.
            boxPass(pixels, tmp, width, height, 1, width, half);
            boxPass(tmp, pixels, height, width, width, 1, half);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each pixel over its line within radius, edges clamped. */
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            // Primes the sum for index 0, repeating the edge pixel for the negative offsets.
            for (int k = -radius; k <= radius; k++) {
                add(sum, in[base + Math.min(length - 1, Math.max(0, k)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = sum[0] / count << 24 | sum[1] / count << 16 | sum[2] / count << 8 | sum[3] / count;
                // Slides the window one step: the pixel entering at i+radius+1 is added and the
                // one leaving at i-radius is removed, both clamped to the line. With radius 1,
                // count is 3.
                add(sum, in[base + Math.min(length - 1, i + radius + 1) * step], 1);
                add(sum, in[base + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
