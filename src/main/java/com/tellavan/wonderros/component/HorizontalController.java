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
 * Horizontal three-position slider. The knob follows the finger along the track: the left third
 * of the view is 0, the right third 2, the middle 1. On release or cancel the knob springs back
 * to the middle. The listener hears only changes, with this view (callers read its tag).
 */
public class HorizontalController extends View {
    private Paint trackPaint, linePaint, knobPaint;
    private RectF track = new RectF();
    private float centerX, centerY, knobRadius;
    private float knobX;
    private int curOrientation = 1;
    private HorizontalChangeListener horizontalChangeListener;

    public HorizontalController(Context context) {
        this(context, null);
    }

    public HorizontalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#DDE3EC"));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#25395C"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#3F6FB5"));
    }

    public void setHorizontalChangeListener(HorizontalChangeListener listener) {
        horizontalChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (150 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        knobRadius = Math.min(h / 2f, w / 6f);
        float half = knobRadius * 0.6f;
        track.set(0, centerY - half, w, centerY + half);
        knobX = centerX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = track.height() / 2;
        canvas.drawRoundRect(track, half, half, trackPaint);
        canvas.drawRoundRect(track, half, half, linePaint);
        // marks between the three positions
        float w = getWidth();
        canvas.drawLine(w / 3, track.top, w / 3, track.bottom, linePaint);
        canvas.drawLine(w * 2 / 3, track.top, w * 2 / 3, track.bottom, linePaint);
        canvas.drawCircle(knobX, centerY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int orientation;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float w = getWidth();
                knobX = Math.max(knobRadius, Math.min(w - knobRadius, event.getX()));
                if (knobX < w / 3) {
                    orientation = 0;
                } else if (knobX > w * 2 / 3) {
                    orientation = 2;
                } else {
                    orientation = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                orientation = 1;
                break;
            default:
                return true;
        }
        if (orientation != curOrientation) {
            curOrientation = orientation;
            if (horizontalChangeListener != null) {
                horizontalChangeListener.onHorizontalChange(this, orientation);
            }
        }
        invalidate();
        return true;
    }

    /** 0 left, 1 middle, 2 right; back to 1 on release. */
    public interface HorizontalChangeListener {
        void onHorizontalChange(View view, int curOrientation);
    }
}
