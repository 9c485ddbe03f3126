/*
 * Robolectric tests that launch the editor through AppRun.launch, then act on its tabs, blur
 * options, slider and focus drawers and check what is shown. Most checks read the alpha of the
 * overlay bitmap: 0 where the sharp picture shows through, 255 where the blur fully covers it. The
 * picture is expected to be 320x240, so (160,120) is its centre.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brimerix.pixel.blur.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Returns the alpha byte of one overlay pixel, from 0 (fully cut away) to 255.
     */
    static int overlayAlpha(EffectsActivity activity, int x, int y) {
        return bitmapOf(activity.overlayImage).getPixel(x, y) >>> 24;
    }

    /** Sends a touch with one pointer per (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // Each pointer takes an id equal to its index, so pointer 1 is the second pair.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments give zero meta and button
        // state, precision 1, and no device, edge flags, source or flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void opensWithToolbarPictureAndFiveBlurs() throws Exception {
        EffectsActivity activity = AppRun.launch();
        assertTrue(((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon() != null);
        int options = activity.getActionBar().getDisplayOptions();
        // Only the up arrow must be on; the title display bit must be off.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, options & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));

        Bitmap sharp = bitmapOf(activity.previewView);
        assertEquals(320, sharp.getWidth());
        assertEquals(240, sharp.getHeight());
        assertFalse(activity.progressDialog.isShowing());
        ImageView[] thumbs = {activity.thumbSimple, activity.thumbLine, activity.thumbGlass, activity.thumbBox, activity.thumbPixel};
        // Each of the five thumbnails must differ from the sharp picture and from every other
        // thumbnail.
        for (int i = 0; i < thumbs.length; i++) {
            assertFalse(bitmapOf(thumbs[i]).sameAs(sharp));
            for (int j = 0; j < i; j++) {
                assertFalse(bitmapOf(thumbs[i]).sameAs(bitmapOf(thumbs[j])));
            }
        }
        assertTrue(activity.circleTab.isSelected());
        assertTrue(activity.findViewById(R.id.imag_blur_glassrine).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_line).getVisibility());
        // Glass is the choice expected on a first launch: it is selected, and its key is stored as
        // yes.
        assertEquals("yes", activity.appPrefs.getString("glass", ""));
        assertEquals(View.GONE, activity.blurTypeLayout.getVisibility());
        // the focus circle: sharp in the middle, blurred in a corner
        assertEquals(0, overlayAlpha(activity, 160, 120));
        assertEquals(255, overlayAlpha(activity, 0, 0));
    }

    @Test
    public void backArrowClosesTheEditor() throws Exception {
        EffectsActivity activity = AppRun.launch();
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The up button is an ImageButton inside the toolbar; clicking it must finish the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blurChoiceShowsItsVariantAndIsRestored() throws Exception {
        EffectsActivity activity = AppRun.launch();
        int[] options = {R.id.imag_blur_simple, R.id.imag_blur_line, R.id.imag_blur_pixl, R.id.imag_blur_glassrine, R.id.imag_blur_box};
        int[] sliders = {R.id.seek_gausian, R.id.seek_motion, R.id.seek_pixcel, R.id.seek_line, R.id.seek_box};
        String[] keys = {"simple", "line", "pixl", "glass", "box"};
        Bitmap[] variants = {activity.simpleBlurBitmap, activity.lineBlurBitmap, activity.pixelBlurBitmap,
                activity.glassBlurBitmap, activity.boxBlurBitmap};
        // For each choice, the next one in the list (wrapping with % 5) must have its slider
        // hidden and its key stored as no.
        for (int i = 0; i < options.length; i++) {
            activity.findViewById(options[i]).performClick();
            assertTrue(activity.findViewById(options[i]).isSelected());
            assertEquals(View.VISIBLE, activity.findViewById(sliders[i]).getVisibility());
            assertEquals(View.GONE, activity.findViewById(sliders[(i + 1) % 5]).getVisibility());
            assertEquals("yes", activity.appPrefs.getString(keys[i], ""));
            assertEquals("no", activity.appPrefs.getString(keys[(i + 1) % 5], ""));
            // just outside the disc's edge, beyond the focus circle's ramp
            assertEquals(variants[i].getPixel(268, 120), bitmapOf(activity.overlayImage).getPixel(268, 120));
            assertTrue(activity.circleDrawer.blurred.sameAs(variants[i]));
        }
        // A fresh launch comes back with box selected, the last choice clicked in the loop, so the
        // choice carries over between launches through the preferences.
        assertTrue(AppRun.launch().findViewById(R.id.imag_blur_box).isSelected());

        // A choice made in one launch must be the selected one in the next launch, and the
        // drawer's blurred bitmap there.
        AppRun.launch().findViewById(R.id.imag_blur_pixl).performClick();
        EffectsActivity relaunched = AppRun.launch();
        assertTrue(relaunched.findViewById(R.id.imag_blur_pixl).isSelected());
        assertTrue(relaunched.circleDrawer.blurred.sameAs(relaunched.pixelBlurBitmap));
    }

    @Test
    public void sliderSetsOverlayAlpha() throws Exception {
        EffectsActivity activity = AppRun.launch();
        ((SeekBar) activity.findViewById(R.id.seek_line)).setProgress(100);
        // The test expects progress 100 to give the overlay an image alpha of 101.
        assertEquals(101, activity.overlayImage.getImageAlpha());
    }

    @Test
    public void circleFollowsDragAndPinchAndGuidesFade() throws Exception {
        EffectsActivity activity = AppRun.launch();
        DrawerCircleView drawer = activity.circleDrawer;
        // Dragging one finger 100 pixels left moves the circle's centre from 160 to 60. The new
        // centre is sharp, the old one is blurred, and x 130, 70 pixels out, is not fully clear.
        touch(drawer, MotionEvent.ACTION_DOWN, 160, 120);
        touch(drawer, MotionEvent.ACTION_MOVE, 60, 120);
        assertEquals(0, overlayAlpha(activity, 60, 120));
        assertEquals(255, overlayAlpha(activity, 160, 120));
        assertNotEquals(0, overlayAlpha(activity, 130, 120));

        // A second pointer goes down at index 1, 20 pixels away. Spreading it to 60 raises the
        // span by 40, which grows the sharp radius by half of that, 20, enough to clear x 130.
        touch(drawer, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 120, 80, 120);
        touch(drawer, MotionEvent.ACTION_MOVE, 60, 120, 120, 120);
        assertEquals(0, overlayAlpha(activity, 130, 120));
        // Lifting pointer 1 leaves pointer 0 as the dragging finger; when that last finger comes
        // up, the fade starts.
        touch(drawer, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 120, 120, 120);
        touch(drawer, MotionEvent.ACTION_UP, 60, 120);

        // Two seconds outlast the one-second fade, so all three guide paints end at alpha 0; a tab
        // click is then expected to show them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, drawer.circlePaint.getAlpha());
        assertEquals(0, drawer.fillPaint.getAlpha());
        assertEquals(0, drawer.borderPaint.getAlpha());
        activity.circleTab.performClick();
        assertEquals(255, drawer.circlePaint.getAlpha());
        assertEquals(255, drawer.borderPaint.getAlpha());
    }

    @Test
    public void linearTabShowsBandAndBlurTabSlidesPanel() throws Exception {
        EffectsActivity activity = AppRun.launch();
        // The linear tab swaps the drawers. The sharp band runs horizontally through y 120, so the
        // left edge at that height is clear while the corner stays covered.
        activity.linearTab.performClick();
        assertEquals(View.VISIBLE, activity.rectDrawer.getVisibility());
        assertEquals(View.GONE, activity.circleDrawer.getVisibility());
        assertEquals(0, overlayAlpha(activity, 0, 120));
        assertEquals(255, overlayAlpha(activity, 0, 0));

        // Opening the blur-type panel keeps the current drawer on screen.
        activity.blurTypeTab.performClick();
        assertEquals(View.VISIBLE, activity.blurTypeLayout.getVisibility());
        assertTrue(activity.blurTypeTab.isSelected());
        assertEquals(View.VISIBLE, activity.rectDrawer.getVisibility());

        // Going back to the circle closes the panel and cuts the circle again, so (0,120), which
        // lies outside it, is covered once more.
        activity.circleTab.performClick();
        assertEquals(View.GONE, activity.blurTypeLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.circleDrawer.getVisibility());
        assertEquals(255, overlayAlpha(activity, 0, 120));
    }
}
