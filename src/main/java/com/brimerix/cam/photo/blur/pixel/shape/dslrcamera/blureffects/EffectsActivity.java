/*
 * Runs the blur editor screen: an image comes from the gallery or camera, is cropped in
 * CropActivity, is scaled to fit the screen area, and then BlurTask builds five blurred versions
 * of it on a background thread. The chosen blurred bitmap is laid over the sharp preview in
 * overlayImage. Whichever of DrawerCircleView or DrawerRectView matches blurType is given that
 * bitmap, drawerInset and blurStrength. The selected blur kind is stored as one "yes" among five
 * keys in the MY_PREFS_NAME preferences; setupViews reads it to pick the option and BlurTask reads
 * it to pick the blur it builds first. Saving captures the complete_image layout as a JPEG, passes
 * it to the media scanner, and opens DoneActivity from the ad-closed callback.
 */
package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.supporta.v7.app.c;
import android.supporta.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.g;
import com.brimerix.cam.photo.blur.pixel.CropActivity;
import com.brimerix.cam.photo.blur.pixel.DoneActivity;
import com.brimerix.cam.photo.blur.pixel.MediaScannerClient;
import com.brimerix.cam.photo.blur.pixel.ads.AdManager;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.BitmapLoader;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.FilterTools;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.ImagePickerHelper;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.LineBlur;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.PermissionDialogs;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.ScreenUtils;
import com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.util.SimpleBlur;
import com.brimerix.pixel.blur.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.ab;
import jp.co.cyberagent.android.gpuimage.r;

public class EffectsActivity extends c implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Blurred bitmap rescaled to the canvas area; it is handed to both drawer views and replaced
     * on each load, blur choice and BlurTask result.
     */
    Bitmap displayBitmap;
    DrawerCircleView circleDrawer;
    Bitmap boxBlurBitmap;
    Bitmap glassBlurBitmap;
    /**
     * Set to "circle" by the circle tab and "Ract" by the linear tab; saveImage and
     * setOverlayAlpha compare against these exact strings, including the capital R.
     */
    String blurType = "circle";
    RelativeLayout blurTypeLayout;
    /**
     * Gate for starting BlurTask from loadBitmap: cleared right after a task starts and set again
     * in applyResult, so a second load while a task is running starts no extra task.
     */
    boolean needsInitialBlur = true;
    RelativeLayout completeImageLayout;
    Bitmap lineBlurBitmap;

    // Views
    TextView blurTypeTab, circleTab, linearTab;
    ImageView saveButton, previewView, thumbLine, thumbBox, thumbGlass, thumbSimple, thumbPixel, pickButton, overlayImage;

    /**
     * Added to seek bar progress when setting the overlay alpha, and also used to derive
     * sampleFactor in loadBitmap.
     */
    int alphaOffset = 1;
    float canvasWidth, canvasHeight;



    /**
     * Only ever assigned "no" by the tab handlers; nothing here reads it.
     */
    String pendingMode = "no";

    /**
     * Last measured source size, kept so computeBlurStrength can still divide something when
     * sourceBitmap is null.
     */
    int sourceWidth = 0, sourceHeight = 0;

    String savedFilePath;
    private AdView adView;

    ProgressDialog progressDialog;
    FrameLayout adContainer;
    Bitmap simpleBlurBitmap;
    Bitmap sourceBitmap;
    Bitmap pixelBlurBitmap;
    g interstitialAd;


    int drawerInset = 2;

    DrawerRectView rectDrawer;
    float blurStrength = 60;
    /**
     * Divisor for blurStrength; loadBitmap resets it to alphaOffset + 1, which is 2 with the
     * starting values.
     */
    int sampleFactor = 4;

    SharedPreferences defaultPrefs, appPrefs;
    SharedPreferences.Editor prefsEditor;


    /**
     * When true, the next BlurTask builds all five blurs instead of only the selected one;
     * onActivityResult sets it for each newly cropped image.
     */
    boolean blursPending = true;



    /**
     * Declared for three entries but never filled or read here.
     */
    private TextView[] tabTextViews = new TextView[3];

    private View[] tabViews = new View[3];
    /**
     * Indexes match blurOptionViews, so selectBlurOption shows the bar whose index equals the
     * selected option's index.
     */
    private View[] seekBarContainers = new View[5];


    private View[] blurOptionViews = new View[5];
    /**
     * Evaluated when the activity object is built; onCreate creates the folder if it is missing,
     * and saveImage writes files under it.
     */
    String saveDirectory = Environment.getExternalStorageDirectory().getPath() +
            "/Pixel Blur";
    boolean adShown = false;

    /**
     * Creates the dialog once and reuses it; setCancelable(false) keeps the user from dismissing
     * it while BlurTask is working.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    /**
     * The isShowing check makes this safe to call from both applyResult and onDestroy, even when
     * no dialog was ever shown.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_effects);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);
        g().a(R.drawable.ic_arrow_back);
        g().a(true);
        g().b(false);

        // Kept in a field but not read anywhere here; the blur choice lives in the separate
        // MY_PREFS_NAME store.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // inset in pixels handed to the drawer views
        drawerInset = BitmapLoader.dpToPx(EffectsActivity.this, 65);

        pickButton = findViewById(R.id.imgPickImage);
        pickButton.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The canvas is the full screen width, and the screen height minus room for the toolbars
        // and bottom controls; loadBitmap scales each image to fit inside it.
        canvasWidth = displayMetrics.widthPixels;
        if (ScreenUtils.hasNavigationBar(EffectsActivity.this))
        {
            // With a navigation bar 50 dp more is taken off; at a density where 190 dp is 570 px,
            // a 1920 px tall screen leaves a canvas height of 1350.
            canvasHeight = displayMetrics.heightPixels - BitmapLoader.dpToPx(EffectsActivity.this, 190);
        } else {
            canvasHeight = displayMetrics.heightPixels - BitmapLoader.dpToPx(EffectsActivity.this, 140);
        }

        overlayImage = findViewById(R.id.overlay_image);
        completeImageLayout = findViewById(R.id.complete_image);

        saveButton = findViewById(R.id.imgSave);
        saveButton.setOnClickListener(this);

        circleDrawer = findViewById(R.id.drawView);

        rectDrawer = findViewById(R.id.drawRectView);

        previewView = findViewById(R.id.imageView);

        blurTypeLayout = findViewById(R.id.lay_blrType);


        // setupViews must run before the default image loads, because it restores the saved blur
        // option and BlurTask reads that choice.
        setupViews();



        // Bundled album image so the editor has something to show and blur before the user picks a
        // photo.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.album);
        if (defaultBitmap != null) {
            // This first load starts BlurTask, since needsInitialBlur starts out true.
            loadBitmap(defaultBitmap);
            circleTab.setSelected(true);
        }


        setupAds();
        File saveDir = new File(saveDirectory);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo means no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void setupViews() {
        circleTab = findViewById(R.id.tvCircle);
        circleTab.setOnClickListener(this);
        linearTab = findViewById(R.id.tvLinear);
        linearTab.setOnClickListener(this);
        blurTypeTab = findViewById(R.id.tvBlurType);
        blurTypeTab.setOnClickListener(this);


        thumbSimple = findViewById(R.id.img11);
        thumbLine = findViewById(R.id.img22);
        thumbGlass = findViewById(R.id.img33);
        thumbBox = findViewById(R.id.img44);
        thumbPixel = findViewById(R.id.img55);

        // The order here fixes the pairing with seekBarContainers: line goes with seek_motion,
        // simple with seek_gausian, glass with seek_line, box with seek_box and pixel with
        // seek_pixcel.
        blurOptionViews[0] = findViewById(R.id.imag_blur_line);
        blurOptionViews[1] = findViewById(R.id.imag_blur_simple);
        blurOptionViews[2] = findViewById(R.id.imag_blur_glassrine);
        blurOptionViews[3] = findViewById(R.id.imag_blur_box);
        blurOptionViews[4] = findViewById(R.id.imag_blur_pixl);

        // These entries are the SeekBar views themselves, so selectBlurOption hides or shows the
        // bars directly.
        seekBarContainers[0] = findViewById(R.id.seek_motion);
        seekBarContainers[1] = findViewById(R.id.seek_gausian);
        seekBarContainers[2] = findViewById(R.id.seek_line);
        seekBarContainers[3] = findViewById(R.id.seek_box);
        seekBarContainers[4] = findViewById(R.id.seek_pixcel);


        SeekBar seekbarMotion, seekbarGassian, seekbarLine, seekbarBox, seekbarPixl;
        seekbarMotion = findViewById(R.id.seek_motion);
        seekbarGassian = findViewById(R.id.seek_gausian);
        seekbarLine = findViewById(R.id.seek_line);
        seekbarBox = findViewById(R.id.seek_box);
        seekbarPixl = findViewById(R.id.seek_pixcel);


        // Every bar runs from 0 to 254 and starts at 254; with alphaOffset 1 that maps to overlay
        // alpha 1 to 255, and the starting point is fully opaque.
        seekbarMotion.setMax(254);
        seekbarMotion.setProgress(254);
        seekbarGassian.setMax(254);
        seekbarGassian.setProgress(254);
        seekbarLine.setMax(254);
        seekbarLine.setProgress(254);
        seekbarBox.setMax(254);
        seekbarBox.setProgress(254);
        seekbarPixl.setMax(254);
        seekbarPixl.setProgress(254);


        seekbarMotion.setOnSeekBarChangeListener(this);
        seekbarGassian.setOnSeekBarChangeListener(this);
        seekbarLine.setOnSeekBarChangeListener(this);
        seekbarBox.setOnSeekBarChangeListener(this);
        seekbarPixl.setOnSeekBarChangeListener(this);


        // The editor and the reader point at the same store, so values committed through
        // prefsEditor are seen by later appPrefs reads, including the ones in BlurTask.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        appPrefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);

        // Line, simple, glass, box and pixel are checked, in that order. Any other stored state
        // selects glass and saves glass=yes.
        if (appPrefs.getString("line", "").equals("yes")) {
            selectBlurOption(R.id.imag_blur_line);
        } else if (appPrefs.getString("simple", "").equals("yes")) {
            selectBlurOption(R.id.imag_blur_simple);
        } else if (appPrefs.getString("glass", "").equals("yes")) {
            selectBlurOption(R.id.imag_blur_glassrine);
        } else if (appPrefs.getString("box", "").equals("yes")) {

            selectBlurOption(R.id.imag_blur_box);
        } else if (appPrefs.getString("pixl", "").equals("yes")) {
            selectBlurOption(R.id.imag_blur_pixl);
        } else {
            selectBlurOption(R.id.imag_blur_glassrine);
            prefsEditor.putString("glass", "yes");
            prefsEditor.commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes the complete_image container to the scaled source bitmap and shows the preview and
     * overlay; loadBitmap posts it to the container's queue so it runs on the UI thread after the
     * current work.
     */
    class LayoutUpdater implements Runnable {
        @Override
        public void run() {

            completeImageLayout.getLayoutParams().width = sourceBitmap.getWidth();
            completeImageLayout.getLayoutParams().height = sourceBitmap.getHeight();

            completeImageLayout.requestLayout();
            completeImageLayout.postInvalidate();
            previewView.setVisibility(View.VISIBLE);
            overlayImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Scales the picked bitmap to the canvas, recomputes blurStrength, shows the sharp image in
     * previewView and a second scaled copy in overlayImage, and gives that copy to both drawers.
     * Until BlurTask finishes, the overlay and drawers hold the unblurred image. A null result
     * from the scaler at either step shows the picUpImg toast and stops there.
     */
    private void loadBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapLoader.resize(bitmap, (int) canvasWidth, (int) canvasHeight);

        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();
        } else {
            // Reset before computeBlurStrength reads it, so each new image is divided by the same
            // factor.
            sampleFactor = alphaOffset + 1;
            blurStrength = computeBlurStrength();

            completeImageLayout.post(new LayoutUpdater());

            displayBitmap = BitmapLoader.resize(sourceBitmap, (int) canvasWidth, (int) canvasHeight);
            if (displayBitmap == null) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.picUpImg), Toast.LENGTH_LONG).show();

            } else {
                overlayImage.setImageBitmap(displayBitmap);
                previewView.setImageBitmap(sourceBitmap);

                circleDrawer.initValues(drawerInset, displayBitmap, overlayImage,
                        blurStrength, canvasWidth);



                rectDrawer.initValues(drawerInset, displayBitmap, overlayImage,
                        blurStrength, canvasWidth);
                // Only one BlurTask runs at a time; the flag is cleared at once and applyResult
                // sets it again.
                if (needsInitialBlur) {
                    new BlurTask().execute("");
                    needsInitialBlur = false;
                }
            }

        }

    }

    /**
     * Divides the shorter side of sourceBitmap by sampleFactor using integer division before
     * storing it as a float; for a 1080 by 720 source and sampleFactor 2 this gives 720 / 2 = 360.
     * The three branches give the same result for square images. With no source bitmap it falls
     * back to the last stored height.
     */
    private float computeBlurStrength() {
        if (sourceBitmap != null) {
            sourceWidth = sourceBitmap.getWidth();


            sourceHeight = sourceBitmap.getHeight();


            if (sourceWidth > sourceHeight) {

                // Landscape: the height is the shorter side.
                blurStrength = (sourceHeight) / sampleFactor;
            } else if (sourceHeight > sourceWidth) {

                // Portrait: the width is the shorter side.
                blurStrength = (sourceWidth) / sampleFactor;
            } else if (sourceHeight == sourceWidth) {

                blurStrength = sourceWidth / sampleFactor;
            }


        } else {
            // Reached only when sourceBitmap is null, so it reuses the size from the last measured
            // image, or 0 before any image; 0 / sampleFactor gives 0.
            blurStrength = sourceHeight / sampleFactor;
            Log.e("complete else  <200 , w=" + sourceWidth, "h=" + sourceHeight);
        }
        return blurStrength;

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPickImage:

                pickImage();


                break;
            case R.id.imgSave:
                // Asks for confirmation first; after "yes", saving runs at once if storage
                // permission is already granted, and otherwise depends on the permission result
                // with code 102 calling saveImage.
                AlertDialog alertDialog = new AlertDialog.Builder(EffectsActivity.this).create();
                alertDialog.setTitle(getString(R.string.confirm));
                alertDialog.setMessage(getString(R.string.save_question));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (ImagePickerHelper.getInstance().checkStoragePermission(EffectsActivity.this)) {
                                    saveImage();
                                }

                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;
            // Switches to circle mode: hides the blur type panel with a slide-down if it is open,
            // shows only the circle drawer and resets its paints to full alpha.
            case R.id.tvCircle:
                blurType = "circle";
                pendingMode = "no";
                if (blurTypeLayout.getVisibility() == View.VISIBLE) {
                    Animation animSlideDown = AnimationUtils.loadAnimation(EffectsActivity.this,
                            R.anim.slide_down);
                    blurTypeLayout.startAnimation(animSlideDown);
                    blurTypeLayout.setVisibility(View.GONE);
                }

                overlayImage.setVisibility(View.VISIBLE);
                circleTab.setSelected(true);
                linearTab.setSelected(false);
                blurTypeTab.setSelected(false);
                rectDrawer.setVisibility(View.GONE);
                // Both fade timers are cancelled before the alpha reset, so a timer that is
                // already scheduled cannot act on the drawers after this point.
                if (rectDrawer.fadeTimer != null) {
                    rectDrawer.fadeTimer.cancel();
                }
                if (circleDrawer.fadeTimer != null) {
                    circleDrawer.fadeTimer.cancel();
                }

                circleDrawer.setVisibility(View.VISIBLE);

                circleDrawer.circlePaint.setAlpha(255);
                circleDrawer.fillPaint.setAlpha(255);
                circleDrawer.borderPaint.setAlpha(255);
                circleDrawer.invalidate();
                Log.e("s1", "" + appPrefs.getString("circle", ""));

                break;

            // Opens the blur type panel and shows again, at full alpha, the drawer that matches
            // the current blurType; blurType itself is not changed here.
            case R.id.tvBlurType:

                circleTab.setSelected(false);
                linearTab.setSelected(false);
                blurTypeTab.setSelected(true);
                if (blurType.equals("circle")) {

                    if (rectDrawer.fadeTimer != null) {
                        rectDrawer.fadeTimer.cancel();
                    }
                    if (circleDrawer.fadeTimer != null) {
                        circleDrawer.fadeTimer.cancel();
                    }
                    circleDrawer.setVisibility(View.VISIBLE);

                    circleDrawer.circlePaint.setAlpha(255);
                    circleDrawer.fillPaint.setAlpha(255);
                    circleDrawer.borderPaint.setAlpha(255);
                    circleDrawer.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    circleDrawer.setVisibility(View.VISIBLE);
                    rectDrawer.setVisibility(View.GONE);

                } else if (blurType.equals("Ract")) {

                    if (rectDrawer.fadeTimer != null) {
                        rectDrawer.fadeTimer.cancel();
                    }
                    if (circleDrawer.fadeTimer != null) {
                        circleDrawer.fadeTimer.cancel();
                    }
                    rectDrawer.rectPaint.setAlpha(255);
                    rectDrawer.fillPaint.setAlpha(255);
                    rectDrawer.borderPaint.setAlpha(255);
                    rectDrawer.invalidate();
                    overlayImage.setVisibility(View.VISIBLE);
                    rectDrawer.setVisibility(View.VISIBLE);
                    circleDrawer.setVisibility(View.GONE);
                }
                // The slide-up runs only when the panel is hidden, so tapping again while it is
                // open does not replay the animation.
                if (blurTypeLayout.getVisibility() == View.GONE) {
                    Animation bottomUp = AnimationUtils.loadAnimation(EffectsActivity.this,
                            R.anim.slide_up);

                    blurTypeLayout.startAnimation(bottomUp);
                    blurTypeLayout.setVisibility(View.VISIBLE);
                }
                Log.e("s6", "" + appPrefs.getString("blurtype", ""));


                break;

            // Mirror of the circle case for the rectangle drawer; it sets blurType to "Ract",
            // which saveImage and setOverlayAlpha check for.
            case R.id.tvLinear:
                blurType = "Ract";
                pendingMode = "no";
                if (blurTypeLayout.getVisibility() == View.VISIBLE) {
                    Animation animSlideDown = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.slide_down);
                    blurTypeLayout.startAnimation(animSlideDown);
                    blurTypeLayout.setVisibility(View.GONE);
                }

                circleTab.setSelected(false);
                linearTab.setSelected(true);
                blurTypeTab.setSelected(false);

                if (rectDrawer.fadeTimer != null) {
                    rectDrawer.fadeTimer.cancel();
                }
                if (circleDrawer.fadeTimer != null) {
                    circleDrawer.fadeTimer.cancel();
                }
                overlayImage.setVisibility(View.VISIBLE);
                circleDrawer.setVisibility(View.GONE);
                rectDrawer.setVisibility(View.VISIBLE);

                rectDrawer.rectPaint.setAlpha(255);
                rectDrawer.fillPaint.setAlpha(255);
                rectDrawer.borderPaint.setAlpha(255);
                rectDrawer.invalidate();

                Log.e("s2", "" + appPrefs.getString("ract", ""));

                break;

            // Each option case writes all five keys, "yes" for its own and "no" for the rest, so
            // at most one is "yes" when setupViews and BlurTask read them back. The preview uses
            // the bitmap the last BlurTask already built; nothing is recomputed here.
            case R.id.imag_blur_simple:
                selectBlurOption(R.id.imag_blur_simple);
                prefsEditor.putString("simple", "yes");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                showBlurPreview(simpleBlurBitmap);
                break;

            case R.id.imag_blur_line:
                selectBlurOption(R.id.imag_blur_line);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "yes");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();

                showBlurPreview(lineBlurBitmap);
                break;
            case R.id.imag_blur_glassrine:
                selectBlurOption(R.id.imag_blur_glassrine);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "yes");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                showBlurPreview(glassBlurBitmap);

                break;
            case R.id.imag_blur_box:
                selectBlurOption(R.id.imag_blur_box);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "yes");
                prefsEditor.putString("pixl", "no");
                prefsEditor.commit();
                showBlurPreview(boxBlurBitmap);

                break;

            case R.id.imag_blur_pixl:
                selectBlurOption(R.id.imag_blur_pixl);
                prefsEditor.putString("simple", "no");
                prefsEditor.putString("line", "no");
                prefsEditor.putString("glass", "no");
                prefsEditor.putString("box", "no");
                prefsEditor.putString("pixl", "yes");
                prefsEditor.commit();

                showBlurPreview(pixelBlurBitmap);
                break;

        }
    }

    /**
     * Rescales the chosen blurred bitmap to the canvas and hands the same instance to the overlay
     * and to both drawers, so all three show the new blur.
     */
    private void showBlurPreview(Bitmap baseBitmap) {
        displayBitmap = BitmapLoader.resize(baseBitmap, (int) canvasWidth, (int) canvasHeight);
        overlayImage.setImageBitmap(displayBitmap);

        circleDrawer.setBlurredBitmap(displayBitmap);
        rectDrawer.setBlurredBitmap(displayBitmap);
    }

    /**
     * Hides both drawers so their outlines stay out of the capture, copies the layout's drawing
     * cache, restores the drawer that matches blurType, and writes the copy as a JPEG at quality
     * 100.
     */
    private void saveImage() {


        circleDrawer.setVisibility(View.GONE);
        rectDrawer.setVisibility(View.GONE);

        completeImageLayout.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so turning the drawing cache off on the next line leaves
        // mergedBitmap usable.
        Bitmap mergedBitmap = Bitmap.createBitmap(completeImageLayout.getDrawingCache());
        completeImageLayout.setDrawingCacheEnabled(false);

        if (blurType.equals("circle")) {
            circleDrawer.setVisibility(View.VISIBLE);
            rectDrawer.setVisibility(View.GONE);
        } else if (blurType.equals("Ract")) {
            circleDrawer.setVisibility(View.GONE);
            rectDrawer.setVisibility(View.VISIBLE);
        } else {
            circleDrawer.setVisibility(View.GONE);
            rectDrawer.setVisibility(View.GONE);
        }


        // The file name is the current time in milliseconds, for example 1700000000000.jpg under
        // saveDirectory.
        savedFilePath = saveDirectory + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(savedFilePath);
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            if (!mergedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                throw new IOException("JPEG not written: " + savedFilePath);
            }
            outStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a partly written file is removed, so no success is shown for it
            file.delete();
        }

        // Media scanning and the done screen happen only if the file survived the write; a failure
        // path has already deleted it.
        if (file.exists()) {
            // Let the media scanner pick up the saved file
            MediaScannerClient scanner = new MediaScannerClient(savedFilePath);
            MediaScannerConnection m = new MediaScannerConnection(this, scanner);
            scanner.setConnection(m);
            m.connect();
            // DoneActivity and the success toast are started from the ad-closed callback, so they
            // depend on AdManager calling onAdClosed.
            AdManager.getInstance().showAd(new AdManager.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    Intent intentDone = new Intent(EffectsActivity.this, DoneActivity.class);
                    intentDone.putExtra("imageSaveLocation", savedFilePath);
                    startActivity(intentDone);
                    Toast.makeText(EffectsActivity.this,
                            getString(R.string.save_success_message),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Scans all five options; the one whose view id matches is selected and its paired seek bar
     * shown, and the rest are cleared and hidden. An id matching none hides every bar.
     */
    public void selectBlurOption(int id) {
        for (int i = 0; i < blurOptionViews.length; i++) {
            if (blurOptionViews[i].getId() == id) {
                blurOptionViews[i].setSelected(true);
                seekBarContainers[i].setVisibility(View.VISIBLE);
            } else {
                blurOptionViews[i].setSelected(false);
                seekBarContainers[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // All five bars route to the same alpha setter; i is the progress from 0 to 254.
        switch (seekBar.getId()) {
            case R.id.seek_motion:
                setOverlayAlpha(i);
                break;
            case R.id.seek_gausian:
                setOverlayAlpha(i);
                break;
            case R.id.seek_line:
                setOverlayAlpha(i);
                break;
            case R.id.seek_box:
                setOverlayAlpha(i);
                break;
            case R.id.seek_pixcel:
                setOverlayAlpha(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sets overlayImage alpha to alphaOffset + i, for example progress 254 gives 255 and progress
     * 0 gives 1, so the overlay never becomes fully transparent. Values of blurType other than
     * "circle" and "Ract" leave the overlay unchanged.
     */
    private void setOverlayAlpha(int i) {

        if (blurType.equals("circle")) {
            overlayImage.setVisibility(View.VISIBLE);

            overlayImage.setAlpha(alphaOffset + i);
        } else if (blurType.equals("Ract")) {
            overlayImage.setVisibility(View.VISIBLE);
            overlayImage.setAlpha(alphaOffset + i);

        }
    }


    /**
     * Builds a gpuimage wrapper around the activity, attaches filter r, sets it through
     * FilterTools.Adjuster at level 100, and runs it on sourceBitmap to return a new bitmap. It is
     * called from BlurTask's background thread.
     */
    private Bitmap renderGlassBlur() {
        jp.co.cyberagent.android.gpuimage.a_2 filter = new jp.co.cyberagent.android.gpuimage.a_2(EffectsActivity.this);
        r blurFilter = new r();
        filter.a(blurFilter);
        new FilterTools.Adjuster(blurFilter).adjust(100);
        filter.a();
        return filter.a(sourceBitmap);
    }

    /**
     * Same pipeline as renderGlassBlur with filter e at adjust level 200.
     */
    private Bitmap renderBoxBlur() {
        jp.co.cyberagent.android.gpuimage.a_2 filter = new jp.co.cyberagent.android.gpuimage.a_2(EffectsActivity.this);
        jp.co.cyberagent.android.gpuimage.e blurFilter = new jp.co.cyberagent.android.gpuimage.e();
        filter.a(blurFilter);
        new FilterTools.Adjuster(blurFilter).adjust(200);
        filter.a();
        return filter.a(sourceBitmap);
    }

    /**
     * Same pipeline with filter ab at adjust level 10.
     */
    private Bitmap renderPixelBlur() {
        jp.co.cyberagent.android.gpuimage.a_2 filter = new jp.co.cyberagent.android.gpuimage.a_2(EffectsActivity.this);
        ab blurFilter = new ab();
        filter.a(blurFilter);
        new FilterTools.Adjuster(blurFilter).adjust(10);
        filter.a();
        return filter.a(sourceBitmap);
    }

    /**
     * The chosen item is matched by comparing its label text with the string resources, so the
     * three labels must stay distinct.
     */
    private void pickImage() {
        final CharSequence[] items = {getString(R.string.pick_gallery), getString(R.string.pick_camera), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(EffectsActivity.this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.pick_camera))) {
                    // The camera opens only if the permission check passes at once; otherwise it
                    // depends on the result for request code 104.
                    if (ImagePickerHelper.getInstance().checkCameraPermission(EffectsActivity.this)) {
                        ImagePickerHelper.getInstance().openCamera(EffectsActivity.this);
                    }
                } else if (items[item].equals(getString(R.string.pick_gallery))) {
                    openGallery();
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The code matches decide the action: 104 needs two grants, the first and second, before
        // opening the camera; 105 replays the intent ImagePickerHelper saved; 102 retries
        // saveImage.
        if (requestCode == 104 && grantResults.length > 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ImagePickerHelper.getInstance().openCamera(this);

            }
        } else if (requestCode == 105 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = ImagePickerHelper.getInstance().getSavedIntent();
                ImagePickerHelper.getInstance().startIntent(this, intent);
            }
        } else if (requestCode == 102 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }

        // The second block runs after the first and handles denials: for 104 it checks the storage
        // denial before the camera denial, so at most one settings dialog appears, chosen by the
        // a_2.a check for that permission.
        if (requestCode == 104 && grantResults.length > 1) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED && !android.supporta.v4.app.a_2.a(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionDialogs.showSettingsDialog(this, getString(R.string.external_storage_permission));
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED && !android.supporta.v4.app.a_2.a(this, android.Manifest.permission.CAMERA)) {
                PermissionDialogs.showSettingsDialog(this, getString(R.string.camera_permission));
            }

        } else if (requestCode == 105 || requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && (!android.supporta.v4.app.a_2.a(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) || !android.supporta.v4.app.a_2.a(this, android.Manifest.permission.READ_EXTERNAL_STORAGE))) {
                PermissionDialogs.showSettingsDialog(this, getString(R.string.external_storage_permission));
            }
        }


    }

    /**
     * On KitKat and newer the document picker is started through ImagePickerHelper once read
     * permission passes; older versions use a chooser whose result comes back as request code 101.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            if (ImagePickerHelper.getInstance().checkReadPermission(EffectsActivity.this))
                ImagePickerHelper.getInstance().startIntent(this, intent);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all request codes, so data is never read on
        // those paths.
        if (resultCode != Activity.RESULT_OK) return;
        // Gallery and camera results both go to CropActivity with result code 106; the "from"
        // extra is false for the gallery and true for the camera, and the camera image URI comes
        // from ImagePickerHelper.
        if (requestCode == 101) {
            Intent intent = new Intent(EffectsActivity.this, CropActivity.class);
            intent.putExtra("from", false);
            intent.putExtra("key_uri", data.getData());
            startActivityForResult(intent, 106);
        } else if (requestCode == 100) {
            Intent intent = new Intent(EffectsActivity.this, CropActivity.class);
            intent.putExtra("from", true);
            intent.putExtra("key_uri", ImagePickerHelper.getInstance().getCameraImageUri());
            startActivityForResult(intent, 106);
        } else if (requestCode == 106 && CropActivity.croppedBitmap != null) {
            blursPending = true;
            loadBitmap(CropActivity.croppedBitmap);
        }

    }



    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress dialog before the window goes away, so it does not outlive
        // the activity.
        hideProgress();
        super.onDestroy();
    }



    private void setupAds() {

    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, computeBlurs builds bitmaps on a
     * worker thread, and applyResult shows them back on the UI thread. The blur fields of the
     * activity are written from the worker and read after onPostExecute.
     */
    private class BlurTask extends AsyncTask<String, String, Bitmap> {
        Bitmap resultBitmap;

        @Override
        protected Bitmap doInBackground(String... params) {
            return computeBlurs(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            applyResult(bitmap);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        /**
         * Builds the blur matching the stored choice first, then, when blursPending is set, the
         * other four, and clears the flag so later runs build only the chosen one. The keys are
         * checked in the order simple, line, glass, box. Any state with none of these set to "yes"
         * falls to the pixel branch, because "pixl" is never read.
         */
        protected Bitmap computeBlurs(String... params) {
            String simpleChoice = appPrefs.getString("simple", "");
            String lineChoice = appPrefs.getString("line", "");
            String boxChoice = appPrefs.getString("box", "");
            String glassChoice = appPrefs.getString("glass", "");
            if (simpleChoice.equals("yes")) {
                simpleBlurBitmap = SimpleBlur.blur(sourceBitmap, 1.0f, 60);
                resultBitmap = simpleBlurBitmap;

                if (blursPending) {
                    // LineBlur gets half the width and half the height, for example 540 and 360
                    // for a 1080 by 720 source, plus 0.02f.
                    lineBlurBitmap = LineBlur.blur(sourceBitmap,
                            sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = renderGlassBlur();

                    boxBlurBitmap = renderBoxBlur();
                    pixelBlurBitmap = renderPixelBlur();
                    blursPending = false;
                }

            } else if (lineChoice.equals("yes")) {
                lineBlurBitmap = LineBlur.blur(sourceBitmap,
                        sourceBitmap.getWidth() / 2,
                        sourceBitmap.getHeight() / 2, 0.02f);
                resultBitmap = lineBlurBitmap;

                if (blursPending) {
                    simpleBlurBitmap = SimpleBlur.blur(sourceBitmap, 1.0f, 60);
                    glassBlurBitmap = renderGlassBlur();
                    boxBlurBitmap = renderBoxBlur();
                    pixelBlurBitmap = renderPixelBlur();

                    blursPending = false;
                }

            } else if (glassChoice.equals("yes")) {
                glassBlurBitmap = renderGlassBlur();
                resultBitmap = glassBlurBitmap;

                if (blursPending) {
                    simpleBlurBitmap = SimpleBlur.blur(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = LineBlur.blur(sourceBitmap,
                            sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, 0.02f);
                    boxBlurBitmap = renderBoxBlur();
                    pixelBlurBitmap = renderPixelBlur();

                    blursPending = false;
                }

            } else if (boxChoice.equals("yes")) {
                boxBlurBitmap = renderBoxBlur();
                resultBitmap = boxBlurBitmap;

                if (blursPending) {
                    simpleBlurBitmap = SimpleBlur.blur(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = LineBlur.blur(sourceBitmap,
                            sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = renderGlassBlur();
                    pixelBlurBitmap = renderPixelBlur();

                    blursPending = false;
                }

            } else {
                pixelBlurBitmap = renderPixelBlur();
                resultBitmap = pixelBlurBitmap;

                if (blursPending) {
                    simpleBlurBitmap = SimpleBlur.blur(sourceBitmap, 1.0f, 60);
                    lineBlurBitmap = LineBlur.blur(sourceBitmap,
                            sourceBitmap.getWidth() / 2,
                            sourceBitmap.getHeight() / 2, 0.02f);
                    glassBlurBitmap = renderGlassBlur();
                    boxBlurBitmap = renderBoxBlur();
                    blursPending = false;
                }

            }

            return resultBitmap;
        }

        /**
         * Returns early if the activity is finishing or, on API 17 and newer, destroyed, so no
         * views are touched after the screen is gone.
         */
        protected void applyResult(Bitmap result) {
            if (isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            hideProgress();
            // The container is sized to the rescaled result, while overlayImage gets the full
            // result bitmap and the drawers get the rescaled copy.
            displayBitmap = BitmapLoader.resize(result, (int) canvasWidth, (int) canvasHeight);
            Log.e("width now 2", displayBitmap.getWidth() + " ," + displayBitmap.getHeight());
            completeImageLayout.getLayoutParams().width = displayBitmap.getWidth();
            completeImageLayout.getLayoutParams().height = displayBitmap.getHeight();

            completeImageLayout.requestLayout();
            completeImageLayout.postInvalidate();

            overlayImage.setImageBitmap(result);

            thumbSimple.setImageBitmap(simpleBlurBitmap);
            thumbLine.setImageBitmap(lineBlurBitmap);
            thumbGlass.setImageBitmap(glassBlurBitmap);
            thumbBox.setImageBitmap(boxBlurBitmap);
            thumbPixel.setImageBitmap(pixelBlurBitmap);
            // Re-enables loadBitmap to start a new BlurTask for the next image.
            needsInitialBlur = true;

            // The drawers are set up again with the blurred displayBitmap, replacing the unblurred
            // copy loadBitmap gave them before the task finished.
            circleDrawer.initValues(drawerInset, displayBitmap, overlayImage,
                    blurStrength, canvasWidth);
            rectDrawer.initValues(drawerInset, displayBitmap, overlayImage,
                    blurStrength, canvasWidth);
            circleDrawer.invalidate();
            rectDrawer.invalidate();
        }

    }


}
