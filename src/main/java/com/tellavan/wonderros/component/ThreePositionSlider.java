/*
 * The vertical flag chooses which axis is the track, and length() returns that axis for measuring,
 * layout, drawing and touch. onSizeChanged sets the knob size and track from the view size.
 * onTouchEvent clamps the knob, maps it to a third and calls onPositionChange only when the third
 * changes.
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
 * Three-position slider: the knob follows the finger along the track, the third at the track's
 * start is one end, the third at its far end the other, the rest the middle (1). On release or
 * cancel the knob springs back to the middle. Subclasses hear only changes.
 */
abstract class ThreePositionSlider extends View {
    private final boolean vertical;
    private final Paint trackPaint, linePaint, knobPaint;
    private final RectF track = new RectF();
    private float knobRadius;
    /** The knob's place along the track: x, or y for a vertical slider. */
    private float knobPos;
    /**
     * Starts at 1, matching the centred knob, so a first touch in the middle third reports
     * nothing.
     */
    private int curPosition = 1;

    ThreePositionSlider(Context context, AttributeSet attrs, int defStyleAttr, boolean vertical) {
        super(context, attrs, defStyleAttr);
        this.vertical = vertical;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#DDE3EC"));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#25395C"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#3F6FB5"));
    }

    /**
     * position 0, 1 or 2: 0 is the left (horizontal) or lower (vertical) end, 2 the other end.
     */
    protected abstract void onPositionChange(int position);

    private float length() {
        return vertical ? getHeight() : getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int along = (int) (150 * density);
        // Default 150 dp along the track and 50 dp across (60 dp for vertical).
        int across = (int) ((vertical ? 60 : 50) * density);
        setMeasuredDimension(resolveSize(vertical ? across : along, widthMeasureSpec),
                resolveSize(vertical ? along : across, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float across = (vertical ? w : h) / 2f;
        // Capped at a sixth of the length so the clamped knob can always reach both outer thirds;
        // e.g. 450×150 px horizontal gives across 75, length / 6 = 75, radius 75 and a track 90 px
        // thick.
        knobRadius = Math.min(across, length() / 6f);
        float half = knobRadius * 0.6f;
        if (vertical) {
            track.set(across - half, 0, across + half, h);
        } else {
            track.set(0, across - half, w, across + half);
        }
        // The knob starts in the middle position.
        knobPos = length() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = (vertical ? track.width() : track.height()) / 2;
        canvas.drawRoundRect(track, half, half, trackPaint);
        canvas.drawRoundRect(track, half, half, linePaint);
        // marks between the three positions, and the knob
        float l = length();
        if (vertical) {
            canvas.drawLine(track.left, l / 3, track.right, l / 3, linePaint);
            canvas.drawLine(track.left, l * 2 / 3, track.right, l * 2 / 3, linePaint);
            canvas.drawCircle(track.centerX(), knobPos, knobRadius, knobPaint);
        } else {
            canvas.drawLine(l / 3, track.top, l / 3, track.bottom, linePaint);
            canvas.drawLine(l * 2 / 3, track.top, l * 2 / 3, track.bottom, linePaint);
            canvas.drawCircle(knobPos, track.centerY(), knobRadius, knobPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float l = length();
        int position;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps the whole knob inside the view; with length 450 and radius 75 the knob
                // runs from 75 to 375, with the thirds split at 150 and 300.
                knobPos = Math.max(knobRadius, Math.min(l - knobRadius, vertical ? event.getY() : event.getX()));
                if (knobPos < l / 3) {
                    // A knob at 100 gives 0 on a horizontal slider and 2 (top) on a vertical one.
                    position = vertical ? 2 : 0;   // screen y grows downwards
                } else if (knobPos > l * 2 / 3) {
                    position = vertical ? 0 : 2;
                } else {
                    position = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobPos = l / 2;
                position = 1;
                break;
            default:
                return true;
        }
        // Moving inside one third only redraws the knob, and a release already in the middle
        // reports nothing.
        if (position != curPosition) {
            curPosition = position;
            onPositionChange(position);
        }
        invalidate();
        return true;
    }
}
