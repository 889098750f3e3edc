/*
 * Keeps a percent and repaints whenever it changes. setProgress stores the value and invalidates
 * the view, and reset sets it to zero. onDraw sizes the drawable from the left edge across that
 * share of the width, drawn over a dark grey background.
 */
package com.m.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dh.framework.utils.DHResourceUtils;

/**
 * Download progress: the flicker drawable fills the bar up to the given percent.
 */
public class DHProgressBar extends View {
    private final Drawable flicker;
    private float progress = 0;

    public DHProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        flicker = context.getDrawable(DHResourceUtils.getDrawable("flicker", context));
        setBackgroundColor(Color.DKGRAY);
    }

    public void reset() {
        setProgress(0);
    }

    /** percent from 0 to 100; values outside are clamped. */
    public void setProgress(float percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width scales by percent/100 and is truncated: at a width of 300 and progress 33.3
        // the fill spans 99 pixels.
        flicker.setBounds(0, 0, (int) (getWidth() * progress / 100), getHeight());
        flicker.draw(canvas);
    }
}
