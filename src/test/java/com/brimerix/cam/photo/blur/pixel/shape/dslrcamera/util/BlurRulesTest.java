/*
 * Robolectric tests of the blur helpers: BitmapLoader.resize, SimpleBlur, LineBlur, and the r, e
 * and ab filters run through a_2, which applies them on the CPU. Inputs are two-tone or gradient
 * bitmaps, so the tests can see how far an edge spreads by reading the red channel, where a value
 * strictly between 40 and 215 means black and white were mixed.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.ab;
import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.r;

@RunWith(RobolectricTestRunner.class)
public class BlurRulesTest {

    /** Black where rows or columns (by the flag) are below the split, white beyond it. */
    private static Bitmap twoTone(int width, int height, int split, boolean byRow) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Columns use x / split and rows use y % split: with split 20 and width 40,
                // columns 0 to 19 are black and 20 to 39 white; with split 2 by row, even rows are
                // black and odd rows white.
                bitmap.setPixel(x, y, (byRow ? y % split : x / split) == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The path the editor takes for the glass, box and pixel kinds. */
    private static Bitmap filter(d filter, int percentage, Bitmap source) {
        a_2 image = new a_2(RuntimeEnvironment.getApplication());
        image.a(filter);
        // The percentage sets the filter's strength; a() does nothing off-screen, and a(source)
        // returns a filtered copy, leaving the source as it was.
        new FilterTools.Adjuster(filter).adjust(percentage);
        image.a();
        return image.a(source);
    }

    private static int red(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void resizeFitsInsideKeepingAspect() {
        // A 200x100 picture in a 100x100 box is limited by width, factor 0.5, giving 100x50; a
        // 100x200 picture in 300x300 is limited by height and enlarged by 1.5 to 150x300.
        Bitmap wide = BitmapLoader.resize(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = BitmapLoader.resize(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 300, 300);
        assertEquals(150, tall.getWidth());
        assertEquals(300, tall.getHeight());
        assertNull(BitmapLoader.resize(null, 100, 100));
    }

    @Test
    public void simpleBlurScalesAndFlattensEdgeLeavingSource() {
        Bitmap source = twoTone(40, 20, 20, false);
        // Scale 0.5 halves 40x20 to 20x10 and moves the edge to between x 9 and x 10; the black
        // source pixel afterwards shows the blur worked on a copy.
        Bitmap blurred = SimpleBlur.blur(source, 0.5f, 6);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        assertTrue(red(blurred, 9, 5) > 40 && red(blurred, 10, 5) < 215);
        assertEquals(Color.BLACK, source.getPixel(19, 10));
    }

    @Test
    public void lineBlurSmearsAwayFromItsSharpCentre() {
        Bitmap source = twoTone(41, 41, 2, true);
        // Rows alternate black and white; the centre pixel keeps its source colour while row 0, 20
        // rows away, is averaged towards grey.
        Bitmap blurred = LineBlur.blur(source, 20, 20, 0.05f);
        assertEquals(41, blurred.getHeight());
        assertEquals(source.getPixel(20, 20), blurred.getPixel(20, 20));
        assertTrue(red(blurred, 20, 0) > 40 && red(blurred, 20, 0) < 215);
    }

    @Test
    public void gaussianAndBoxBlurFlattenEdgeStrongerWithPercentage() {
        Bitmap source = twoTone(40, 20, 20, false);
        Bitmap glass = filter(new r(), 100, source);
        assertEquals(40, glass.getWidth());
        assertTrue(red(glass, 19, 10) > 40 && red(glass, 20, 10) < 215);
        // five pixels from the edge, twice the strength reaches further
        assertEquals(0, red(filter(new e(), 100, source), 15, 10));
        assertTrue(red(filter(new e(), 200, source), 15, 10) > 0);
    }

    @Test
    public void pixelationGivesUniformBlocks() {
        Bitmap source = Bitmap.createBitmap(22, 22, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 22; y++) {
            for (int x = 0; x < 22; x++) {
                // Red rises 10 per column and green 10 per row, at most 210, so neighbours always
                // differ and a uniform block can come only from the pixelation.
                source.setPixel(x, y, Color.rgb(x * 10, y * 10, 0));
            }
        }
        // Blocks of 11 need round(1 + 100 * strength) = 11, a strength of 0.1; each block takes
        // its centre colour, at (5, 5) for the first.
        Bitmap pixelated = filter(new ab(), 10, source);
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 11; x++) {
                assertEquals(pixelated.getPixel(0, 0), pixelated.getPixel(x, y));
            }
        }
        // Pixels 10 and 11 fall into different blocks, with centres at 5 and 16, so their colours
        // differ.
        assertNotEquals(pixelated.getPixel(10, 0), pixelated.getPixel(11, 0));
        assertNotEquals(pixelated.getPixel(0, 10), pixelated.getPixel(0, 11));
    }
}
