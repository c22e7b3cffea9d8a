/*
 * Stand-in for HoloGraphLibrary's BarGraph, which no registry serves: only the members that the
 * app calls. It draws its bars side by side, each as tall as its value against the largest, with
 * its name under it and its value over it, and animates them to their goal values.
 */
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each animateToGoalValues call records the bars' current values, then on every animator frame
 * writes start plus fraction times the gap back into the Bar objects themselves and invalidates,
 * so onDraw, which sizes each bar against the largest current value, shows the motion; a bar going
 * from 2 to goal 10 reads 6 at fraction 0.5.
 */
public class BarGraph extends View {

    private ArrayList<Bar> bars = new ArrayList<Bar>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration = 300;
    private Interpolator interpolator;
    private int precision;

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setValueStringPrecision(int precision) {
        this.precision = precision;
    }

    public void animateToGoalValues() {
        final float[] start = new float[bars.size()];
        for (int i = 0; i < start.length; i++) {
            start[i] = bars.get(i).getValue();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                for (int i = 0; i < start.length; i++) {
                    Bar bar = bars.get(i);
                    bar.setValue(start[i] + (bar.getGoalValue() - start[i]) * fraction);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bars.isEmpty()) {
            return;
        }
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        float line = paint.getTextSize() * 1.5f;
        float slot = (float) getWidth() / bars.size();
        float gap = slot / 8;
        float bottom = getHeight() - line;
        float room = bottom - line;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float left = i * slot + gap;
            float right = (i + 1) * slot - gap;
            float top = bottom - (max > 0 ? room * bar.getValue() / max : 0);
            paint.setColor(bar.getColor());
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setColor(Color.DKGRAY);
            float center = (left + right) / 2;
            canvas.drawText(bar.getName(), center, getHeight() - line / 4, paint);
            String value = String.format(Locale.US, "%." + precision + "f", bar.getValue());
            canvas.drawText(bar.getValuePrefix() + value, center, top - line / 4, paint);
        }
    }
}
