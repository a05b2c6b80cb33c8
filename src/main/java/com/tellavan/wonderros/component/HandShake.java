package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Four-way joystick. The knob follows the finger inside the pad; the direction is the axis with
 * the larger offset from the centre (a tie counts as left/right). Inside the dead zone (a fifth of
 * the knob travel) there is no direction (-1). The listener hears each change of direction and
 * one -1 on every release or cancel.
 */
public class HandShake extends View {
    private Paint padPaint, linePaint, knobPaint;
    private Path arrows = new Path();
    private float centerX, centerY;
    /** Pad radius, knob radius and the knob's travel (pad minus knob). */
    private float padRadius, knobRadius, travel;
    private float knobX, knobY;
    private int curDir = -1;
    private DirectionListener directionListener;

    public HandShake(Context context) {
        this(context, null);
    }

    public HandShake(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandShake(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Small triangles pointing up, right, down and left near the pad edge.
        float a = knobRadius / 3;
        float e = padRadius - a / 2;
        arrows.reset();
        arrows.moveTo(centerX, centerY - e);
        arrows.lineTo(centerX - a, centerY - e + a);
        arrows.lineTo(centerX + a, centerY - e + a);
        arrows.close();
        arrows.moveTo(centerX + e, centerY);
        arrows.lineTo(centerX + e - a, centerY - a);
        arrows.lineTo(centerX + e - a, centerY + a);
        arrows.close();
        arrows.moveTo(centerX, centerY + e);
        arrows.lineTo(centerX - a, centerY + e - a);
        arrows.lineTo(centerX + a, centerY + e - a);
        arrows.close();
        arrows.moveTo(centerX - e, centerY);
        arrows.lineTo(centerX - e + a, centerY - a);
        arrows.lineTo(centerX - e + a, centerY + a);
        arrows.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, padRadius - linePaint.getStrokeWidth(), padPaint);
        canvas.drawCircle(centerX, centerY, padRadius - linePaint.getStrokeWidth(), linePaint);
        canvas.drawPath(arrows, knobPaint);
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
                if (d > travel) {   // clamp to the pad edge
                    dx = dx * travel / d;
                    dy = dy * travel / d;
                    d = travel;
                }
                knobX = centerX + dx;
                knobY = centerY + dy;
                int dir;
                if (d < travel / 5 || d == 0) {
                    dir = -1;
                } else if (Math.abs(dx) >= Math.abs(dy)) {
                    dir = dx > 0 ? 1 : 3;
                } else {
                    dir = dy < 0 ? 0 : 2;   // screen y grows downwards
                }
                if (dir != curDir) {
                    curDir = dir;
                    if (directionListener != null) {
                        directionListener.onDirection(dir);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                curDir = -1;
                if (directionListener != null) {
                    directionListener.onDirection(-1);
                }
                invalidate();
                return true;
        }
        return true;
    }

    /** dir: 0 forward, 1 right, 2 back, 3 left, -1 released. */
    public interface DirectionListener {
        void onDirection(int dir);
    }
}
