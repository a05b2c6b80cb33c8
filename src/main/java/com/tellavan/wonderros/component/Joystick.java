package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round pad whose knob follows the finger, held inside the pad, and springs back to the centre on
 * release. HandShake, HandShakeL and HandShakeX turn the knob's offset into their listener calls.
 */
abstract class Joystick extends View {
    private final Paint padPaint, linePaint, knobPaint;
    private float centerX, centerY, padRadius, knobRadius;
    /** How far the knob may move from the centre: pad radius minus knob radius. */
    protected float travel;
    private float knobX, knobY;

    Joystick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        padPaint.setColor(Color.parseColor("#DDE3EC"));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#25395C"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.parseColor("#3F6FB5"));
    }

    /** The knob is at (dx, dy) from the centre (y grows downwards), d away, d at most travel. */
    protected abstract void onKnob(float dx, float dy, float d);

    /** The finger let go (or the touch was cancelled). */
    protected abstract void onRelease();

    /** Degrees counter-clockwise from the right, 0-359: 90 is up (forward), 180 left, 270 down. */
    static int angleOf(float dx, float dy) {
        return ((int) Math.round(Math.toDegrees(Math.atan2(-dy, dx))) + 360) % 360;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (150 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        padRadius = Math.min(w, h) / 2f;
        knobRadius = padRadius / 3;
        travel = padRadius - knobRadius;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = padRadius - linePaint.getStrokeWidth();
        canvas.drawCircle(centerX, centerY, r, padPaint);
        canvas.drawCircle(centerX, centerY, r, linePaint);
        canvas.drawLine(centerX - r, centerY, centerX + r, centerY, linePaint);
        canvas.drawLine(centerX, centerY - r, centerX, centerY + r, linePaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float d = (float) Math.hypot(dx, dy);
                if (d > travel) {   // held at the pad's edge
                    dx = dx * travel / d;
                    dy = dy * travel / d;
                    d = travel;
                }
                knobX = centerX + dx;
                knobY = centerY + dy;
                onKnob(dx, dy, d);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                onRelease();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
