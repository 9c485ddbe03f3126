package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import android.graphics.Bitmap;

public class LineBlur {
    private static final int SAMPLES = 10;

    /**
     * A zoom blur: each pixel is averaged along its line towards (cx, cy), over a length of
     * factor x SAMPLES of its distance from that point, so the point itself stays sharp.
     */
    public static Bitmap blur(Bitmap src, int cx, int cy, float factor) {
        int width = src.getWidth(), height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[in.length];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = 0; i < SAMPLES; i++) {
                    int sx = Math.round(x + (cx - x) * factor * i);
                    int sy = Math.round(y + (cy - y) * factor * i);
                    int c = in[Math.min(height - 1, Math.max(0, sy)) * width + Math.min(width - 1, Math.max(0, sx))];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * width + x] = a / SAMPLES << 24 | r / SAMPLES << 16 | g / SAMPLES << 8 | b / SAMPLES;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }
}
