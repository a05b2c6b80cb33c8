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
 * Vertical three-position slider. The knob follows the finger along the track: the upper third
 * of the view is 2 (high), the lower third 0 (low), the middle 1. On release or cancel the knob
 * springs back to the middle. The listener hears only changes.
 */
public class VerticalController extends View {
    private Paint trackPaint, linePaint, knobPaint;
    private RectF track = new RectF();
    private float centerX, centerY, knobRadius;
    private float knobY;
    private int curType = 1;
    private VerticalChangeListener verticalChangeListener;

    public VerticalController(Context context) {
        this(context, null);
    }

    public VerticalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalController(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setVerticalChangeListener(VerticalChangeListener listener) {
        verticalChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
                resolveSize((int) (150 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        knobRadius = Math.min(w / 2f, h / 6f);
        float half = knobRadius * 0.6f;
        track.set(centerX - half, 0, centerX + half, h);
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = track.width() / 2;
        canvas.drawRoundRect(track, half, half, trackPaint);
        canvas.drawRoundRect(track, half, half, linePaint);
        // marks between the three positions
        float h = getHeight();
        canvas.drawLine(track.left, h / 3, track.right, h / 3, linePaint);
        canvas.drawLine(track.left, h * 2 / 3, track.right, h * 2 / 3, linePaint);
        canvas.drawCircle(centerX, knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int type;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float h = getHeight();
                knobY = Math.max(knobRadius, Math.min(h - knobRadius, event.getY()));
                if (knobY < h / 3) {
                    type = 2;
                } else if (knobY > h * 2 / 3) {
                    type = 0;
                } else {
                    type = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobY = centerY;
                type = 1;
                break;
            default:
                return true;
        }
        if (type != curType) {
            curType = type;
            if (verticalChangeListener != null) {
                verticalChangeListener.onVerticalChange(type);
            }
        }
        invalidate();
        return true;
    }

    /** 0 low, 1 middle, 2 high; back to 1 on release. */
    public interface VerticalChangeListener {
        void onVerticalChange(int type);
    }
}
