package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick reporting an angle and a level. The angle is in degrees, counter-clockwise from the
 * right (90 = pushed up). The level is 0-5 in fifths of the knob travel, 5 at the edge. Level 0
 * is the dead zone and is reported as (-1, 0), as is every release or cancel.
 */
public class HandShakeL extends View {
    private Paint padPaint, linePaint, knobPaint;
    private float centerX, centerY;
    /** Pad radius, knob radius and the knob's travel (pad minus knob). */
    private float padRadius, knobRadius, travel;
    private float knobX, knobY;
    private int curAngle = -1;
    private int curLevel = 0;
    private DirectionListener directionListener;

    public HandShakeL(Context context) {
        this(context, null);
    }

    public HandShakeL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandShakeL(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setDirectionListener(DirectionListener listener) {
        directionListener = listener;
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
        int angle = -1;
        int level = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float d = (float) Math.hypot(dx, dy);
                if (d > travel) {   // clamp to the pad edge
                    dx = dx * travel / d;
                    dy = dy * travel / d;
                    d = travel;
                }
                knobX = centerX + dx;
                knobY = centerY + dy;
                level = travel > 0 ? Math.min(5, (int) (d * 5 / travel)) : 0;
                if (level > 0) {
                    // screen y grows downwards, so -dy points up
                    angle = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)));
                    angle = (angle + 360) % 360;
                }
                if (angle != curAngle || level != curLevel) {
                    curAngle = angle;
                    curLevel = level;
                    if (directionListener != null) {
                        directionListener.onDirection(angle, level);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                curAngle = -1;
                curLevel = 0;
                if (directionListener != null) {
                    directionListener.onDirection(-1, 0);
                }
                invalidate();
                return true;
        }
        return true;
    }

    /** angle 0-359 with 90 forward, level 0-5; angle -1 when released. */
    public interface DirectionListener {
        void onDirection(int angle, int level);
    }
}
