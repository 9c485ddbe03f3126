/*
 * Decodes the picture at the key_uri extra, turns a camera photo upright by its EXIF orientation
 * when asked, and hands it to CropView. CropView fits the picture to the view and lets the user
 * drag the frame or pull one of its corners, always keeping the frame in bitmap pixels. Done
 * copies the framed pixels into croppedBitmap, sets RESULT_OK and finishes. Any failure while
 * loading finishes the activity with no result set.
 */
package com.brimerix.cam.photo.blur.pixel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brimerix.pixel.blur.editor.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture at key_uri with a crop frame; Done hands the framed part back in
 * croppedBitmap. With "from" true the picture is the camera's and is turned upright first.
 */
public class CropActivity extends Activity {
    /**
     * The crop leaves this activity through this static field, not through the result intent, and
     * stays there until the next Done overwrites it.
     */
    public static Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        final CropView cropView = findViewById(R.id.cropView);
        Uri uri = getIntent().getParcelableExtra("key_uri");
        try {
            Bitmap bitmap;
            // Decoding uses up this stream, so the EXIF read below opens the Uri a second time.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (getIntent().getBooleanExtra("from", false)) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    bitmap = upright(bitmap, new ExifInterface(in));
                }
            }
            // If decoding failed, the bitmap is null and setBitmap throws; the RuntimeException
            // branch then turns that into finish().
            cropView.setBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            finish();
            return;
        }
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedBitmap = cropView.crop();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Maps the EXIF orientation to a rotation in degrees; normal, mirrored and unknown values fall
     * to default and return the same bitmap. For 90 or 270 the new bitmap has its sides swapped,
     * so 4000x3000 becomes 3000x4000.
     */
    private static Bitmap upright(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture fitted to the view, with a frame kept in the picture's own pixels. */
    public static class CropView extends View {
        /**
         * HANDLE is a touch reach in view pixels; MIN_SIZE is the smallest side of the frame in
         * bitmap pixels.
         */
        private static final float HANDLE = 24;
        private static final float MIN_SIZE = 16;

        Bitmap bitmap;
        final RectF frame = new RectF();
        private final Paint framePaint = new Paint();
        /**
         * scale, left and top map bitmap pixels to view pixels: viewX = left + bitmapX * scale.
         */
        private float scale = 1, left, top;
        private boolean moving, cornerLeft, cornerTop, resizing;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            framePaint.setColor(Color.YELLOW);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Starts the frame 10% in from each edge, so a 4000x3000 picture gets 400,300 to
            // 3600,2700.
            frame.set(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f,
                    bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit();
        }

        private void fit() {
            // Before layout the view has no size; onSizeChanged calls this again once it has one.
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            // Fits the whole picture and centres it: a 4000x3000 bitmap in a 1080x1920 view gives
            // scale 0.27, a drawn size of 1080x810, left 0 and top 555.
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            left = (getWidth() - bitmap.getWidth() * scale) / 2;
            top = (getHeight() - bitmap.getHeight() * scale) / 2;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.save();
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
            // The frame is drawn after restore, in view coordinates, so its stroke stays 3 view
            // pixels wide at any scale.
            canvas.drawRect(left + frame.left * scale, top + frame.top * scale,
                    left + frame.right * scale, top + frame.bottom * scale, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each touch is turned into bitmap pixels so it can be compared with the frame
            // directly.
            float x = (event.getX() - left) / scale, y = (event.getY() - top) / scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Converts the 24-pixel reach into bitmap pixels, about 89 at scale 0.27. A
                    // touch resizes only when it is near an x edge and a y edge at once, that is,
                    // near a corner. On each axis the nearer side is the one that moves.
                    float reach = HANDLE / scale;
                    boolean nearX = Math.min(Math.abs(x - frame.left), Math.abs(x - frame.right)) < reach;
                    boolean nearY = Math.min(Math.abs(y - frame.top), Math.abs(y - frame.bottom)) < reach;
                    resizing = nearX && nearY;
                    cornerLeft = Math.abs(x - frame.left) < Math.abs(x - frame.right);
                    cornerTop = Math.abs(y - frame.top) < Math.abs(y - frame.bottom);
                    // A touch inside the frame but not at a corner drags the frame; a touch
                    // anywhere else does nothing.
                    moving = !resizing && frame.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        // Clamps the step so the frame stays inside the picture: with frame.left
                        // at 10, a drag of -30 moves it only -10.
                        float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, x - lastX));
                        float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    } else if (resizing) {
                        resizeCorner(x, y);
                    }
                    invalidate();
                    break;
            }
            // These are updated on every event, down included, so the first move is measured from
            // the touch-down point.
            lastX = x;
            lastY = y;
            return true;
        }

        /**
         * Moves the chosen corner to the touch but keeps the frame inside the picture and at least
         * MIN_SIZE wide and tall. With right at 500, a left corner dragged to 495 stops at 484.
         */
        private void resizeCorner(float x, float y) {
            if (cornerLeft) {
                frame.left = Math.max(0, Math.min(frame.right - MIN_SIZE, x));
            } else {
                frame.right = Math.min(bitmap.getWidth(), Math.max(frame.left + MIN_SIZE, x));
            }
            if (cornerTop) {
                frame.top = Math.max(0, Math.min(frame.bottom - MIN_SIZE, y));
            } else {
                frame.bottom = Math.min(bitmap.getHeight(), Math.max(frame.top + MIN_SIZE, y));
            }
        }

        /** The part of the picture inside the frame. */
        Bitmap crop() {
            // Rounds the edges to whole pixels. Width and height are differences of rounded edges
            // that lie within the bitmap, so the region stays inside its bounds.
            int x = Math.round(frame.left), y = Math.round(frame.top);
            return Bitmap.createBitmap(bitmap, x, y, Math.round(frame.right) - x, Math.round(frame.bottom) - y);
        }
    }
}
