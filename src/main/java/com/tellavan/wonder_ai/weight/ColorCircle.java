/*
 * Shows a colour as a round swatch: an oval GradientDrawable is the view's background, and
 * setCircleColor changes its fill later by posting to the main thread, so callers on other threads
 * never touch the drawable directly.
 */
package com.tellavan.wonder_ai.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle showing a colour: an oval GradientDrawable as the background.
 */
public class ColorCircle extends View {
    private final GradientDrawable circle;

    public ColorCircle(Context context) {
        this(context, null);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.LTGRAY);
        // The border is one density unit wide, truncated to whole pixels: density 2.75 gives a
        // 2-pixel stroke.
        circle.setStroke((int) (getResources().getDisplayMetrics().density), Color.DKGRAY);
        setBackground(circle);
    }

    /** May be called from any thread (the callers use the WebSocket thread): the UI thread paints it. */
    public void setCircleColor(final int color) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                circle.setColor(color);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40 dp square, e.g. 120 px at density 3; resolveSize lets an exact or smaller
        // parent size win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}
