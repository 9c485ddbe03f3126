package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Lies over the picture and cuts a soft-edged hole in the blurred overlay, so the sharp picture
 * under it shows there. One finger moves the focus shape, two fingers pinch its size.
 */
public class DrawerCircleView extends View {
    private static final long FADE_MILLIS = 1000;

    CountDownTimer fadeTimer;
    /** Outline of the sharp area. */
    Paint circlePaint = stroke(Color.WHITE);
    /** Outer edge of the soft ramp. */
    Paint borderPaint = stroke(Color.LTGRAY);
    /** The handle at the shape's centre. */
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Bitmap blurred;
    ImageView overlay;
    float centerX, centerY;
    /** Radius of the sharp area (half the band's height for the rect drawer). */
    float size;
    float minSize, maxSize;

    private float lastX, lastY, lastSpan;

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
    }

    private static Paint stroke(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
        return paint;
    }

    /** Puts the shape at its start, in the middle of the picture, sized from blurStrength. */
    public void initValues(int inset, Bitmap blurred, ImageView overlay, float blurStrength, float canvasWidth) {
        this.overlay = overlay;
        minSize = inset / 2f;
        maxSize = canvasWidth / 2;
        size = clampSize(blurStrength / 2);
        centerX = blurred.getWidth() / 2f;
        centerY = blurred.getHeight() / 2f;
        setBlurredBitmap(blurred);
    }

    /** Takes a new blurred bitmap and keeps the shape where it is. */
    public void setBlurredBitmap(Bitmap blurred) {
        this.blurred = blurred;
        cutOverlay();
    }

    /** Width of the soft ramp from sharp to fully blurred. */
    float ramp() {
        return size / 2;
    }

    /** How far the pixel lies outside the sharp area (negative inside). */
    float distance(int x, int y) {
        return (float) Math.hypot(x - centerX, y - centerY) - size;
    }

    private float clampSize(float value) {
        return Math.max(minSize, Math.min(maxSize, value));
    }

    /** Sets the blurred bitmap with the shape cut out on the overlay, when this drawer is shown. */
    void cutOverlay() {
        if (blurred == null || overlay == null || getVisibility() != VISIBLE) {
            return;
        }
        int width = blurred.getWidth(), height = blurred.getHeight();
        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        float ramp = ramp();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float opacity = Math.max(0, Math.min(1, distance(x, y) / ramp));
                int i = y * width + x;
                pixels[i] = Math.round((pixels[i] >>> 24) * opacity) << 24 | (pixels[i] & 0xffffff);
            }
        }
        overlay.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        cutOverlay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, size, circlePaint);
        canvas.drawCircle(centerX, centerY, size + ramp(), borderPaint);
        canvas.drawCircle(centerX, centerY, 6, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (fadeTimer != null) {
                    fadeTimer.cancel();
                }
                setGuideAlpha(255);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    size = clampSize(size + (span - lastSpan) / 2);
                    lastSpan = span;
                } else {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                }
                lastX = event.getX();
                lastY = event.getY();
                cutOverlay();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on dragging from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_UP:
                startFade();
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void startFade() {
        fadeTimer = new CountDownTimer(FADE_MILLIS, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                setGuideAlpha((int) (255 * millisUntilFinished / FADE_MILLIS));
            }

            @Override
            public void onFinish() {
                setGuideAlpha(0);
            }
        }.start();
    }

    private void setGuideAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        invalidate();
    }
}
