/*
 * Stores progress as an int and maps it to the thumb's y between trackTop and trackBottom;
 * progressAt converts a touch y back the same way, so drawing and touch agree. The setters clamp
 * to 0..maxProgress and redraw, but touch writes progress directly from progressAt, which clamps
 * on its own. With maxProgress 0 the thumb stays at the bottom and every touch gives 0.
 */
package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar, progress 0 at the bottom to max at the top. The thumb centre runs from
 * thumbHeight / 2 below the top to thumbHeight / 2 above the bottom, and a touch puts it at the
 * finger (clamped to that track). ACTION_DOWN moves the thumb and calls onStart, each changed
 * progress while dragging calls onProgress, ACTION_UP or ACTION_CANCEL calls onStop.
 */
public class VerticalSeekBar extends View {
    private Paint trackPaint, progressPaint, thumbPaint;
    private RectF rect = new RectF();
    private float density;
    /** Thumb size and inner (track) width in pixels. */
    private float thumbWidth, thumbHeight, innerWidth;
    /**
     * Default range 0..100.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private SlideChangeListener slideChangeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        thumbWidth = 20 * density;
        thumbHeight = 20 * density;
        innerWidth = 6 * density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#DDE3EC"));
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#3F6FB5"));
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.parseColor("#25395C"));
    }

    /** Thumb width and height in dp. */
    public void setThumbSize(int width, int height) {
        thumbWidth = width * density;
        thumbHeight = height * density;
        invalidate();
    }

    /** Width of the track in dp. */
    public void setmInnerProgressWidth(int width) {
        innerWidth = width * density;
        invalidate();
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        slideChangeListener = listener;
    }

    /**
     * Applies the new maximum to the current progress, so a value above it is cut down.
     */
    public void setMaxProgress(int max) {
        maxProgress = max;
        setProgress(progress);
    }

    /** Clamped to 0..max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size 40 dp wide and 150 dp tall.
        setMeasuredDimension(resolveSize((int) (40 * density), widthMeasureSpec),
                resolveSize((int) (150 * density), heightMeasureSpec));
    }

    private float trackTop() {
        return thumbHeight / 2;
    }

    private float trackBottom() {
        return getHeight() - thumbHeight / 2;
    }

    /**
     * E.g. height 450 px and thumb height 60 px give the track 30..420, span 390; y = 225 gives f
     * = 195 / 390 = 0.5, so 50 of 100.
     */
    private int progressAt(float y) {
        float span = trackBottom() - trackTop();
        // Zero or negative when the view is no taller than the thumb.
        if (span <= 0) {
            return 0;
        }
        float f = (trackBottom() - y) / span;
        f = Math.max(0, Math.min(1, f));
        return Math.round(f * maxProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        // The reverse of progressAt: progress maxProgress puts the thumb at top, 0 at bottom.
        float thumbY = maxProgress > 0 ? bottom - (bottom - top) * progress / maxProgress : bottom;
        float half = innerWidth / 2;
        rect.set(cx - half, top, cx + half, bottom);
        canvas.drawRoundRect(rect, half, half, trackPaint);
        // The filled part runs from the thumb down to the bottom.
        rect.set(cx - half, thumbY, cx + half, bottom);
        canvas.drawRoundRect(rect, half, half, progressPaint);
        rect.set(cx - thumbWidth / 2, thumbY - thumbHeight / 2, cx + thumbWidth / 2, thumbY + thumbHeight / 2);
        canvas.drawOval(rect, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onStart is called even if the value is unchanged, and no onProgress goes with
                // it.
                progress = progressAt(event.getY());
                invalidate();
                if (slideChangeListener != null) {
                    slideChangeListener.onStart(this, progress);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int p = progressAt(event.getY());
                // Moves within one progress step are not reported.
                if (p != progress) {
                    progress = p;
                    invalidate();
                    if (slideChangeListener != null) {
                        slideChangeListener.onProgress(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // onStop always comes with the last value, changed or not.
            case MotionEvent.ACTION_CANCEL:
                if (slideChangeListener != null) {
                    slideChangeListener.onStop(this, progress);
                }
                break;
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress);

        void onStop(VerticalSeekBar slideView, int progress);
    }
}
