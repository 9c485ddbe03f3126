package com.brimerix.cam.photo.blur.pixel.shape.dslrcamera.blureffects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The "linear" focus: a sharp straight band across the picture, moved and sized like the circle. */
public class DrawerRectView extends DrawerCircleView {
    /** Edges of the sharp band: the same paint as the circle's outline. */
    Paint rectPaint = circlePaint;

    public DrawerRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float distance(int x, int y) {
        return Math.abs(y - centerY) - size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        for (int side = -1; side <= 1; side += 2) {
            canvas.drawLine(0, centerY + side * size, width, centerY + side * size, rectPaint);
            canvas.drawLine(0, centerY + side * (size + ramp()), width, centerY + side * (size + ramp()), borderPaint);
        }
        canvas.drawCircle(centerX, centerY, 6, fillPaint);
    }
}
