/*
 * Stand-in for LDrawer's DrawerArrowDrawable, which no registry serves: only the members that the
 * app calls. Three bars that turn into a back arrow as the progress goes from 0 to 1.
 */
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * setProgress stores the fraction and redraws, and draw lerps by it so that at 1 each outer bar
 * runs from the left end of the fixed middle bar to the midpoint of the top or bottom line,
 * forming the arrow.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public boolean isLayoutRtl() {
        return false;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float inset = b.width() / 6f;
        float left = b.left + inset, right = b.right - inset;
        float top = b.top + b.height() / 4f, middle = b.exactCenterY(), bottom = b.bottom - b.height() / 4f;
        float tip = (left + right) / 2;
        canvas.save();
        if (isLayoutRtl()) {
            canvas.scale(-1, 1, b.exactCenterX(), middle);
        }
        // the outer bars swing from flat lines to the arrow's two strokes, meeting at its point
        canvas.drawLine(lerp(left, left), lerp(top, middle), lerp(right, tip), lerp(top, top), paint);
        canvas.drawLine(left, middle, right, middle, paint);
        canvas.drawLine(lerp(left, left), lerp(bottom, middle), lerp(right, tip), lerp(bottom, bottom), paint);
        canvas.restore();
    }

    private float lerp(float from, float to) {
        return from + (to - from) * progress;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
