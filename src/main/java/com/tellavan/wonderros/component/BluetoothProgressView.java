/*
 * onSizeChanged takes every size from the smaller side of the view and onDraw uses them. setText
 * and the colour setters redraw at once, while setValue only stores the value.
 */
package com.tellavan.wonderros.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a grey ring, an arc from the top going clockwise for value percent
 * (0..100, more is drawn as 100), and a text label in the middle.
 */
public class BluetoothProgressView extends View {
    private Paint ringPaint, arcPaint, textPaint;
    private RectF oval = new RectF();
    private float centerX, centerY;
    private String text = "";
    private int value = 0;

    public BluetoothProgressView(Context context) {
        this(context, null);
    }

    public BluetoothProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BluetoothProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#DDE3EC"));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#3F6FB5"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        // A null text is stored as "", so drawText never gets null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Percent done; the caller posts the redraw. */
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size 100 dp square, used when the layout leaves it open.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The stroke is centred on the radius, so its outer edge touches the bounds; e.g. 200×160
        // px gives outer 80, stroke 10, radius 75, text size 20.
        float outer = Math.min(w, h) / 2f;
        float stroke = outer / 8;
        float radius = outer - stroke / 2;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(outer / 4);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(oval, ringPaint);
        int v = Math.max(0, Math.min(100, value));
        // -90 puts the start at the top; e.g. value 25 sweeps 90 degrees, to the right side.
        canvas.drawArc(oval, -90, 360f * v / 100, false, arcPaint);
        // baseline so the text sits centred vertically
        float y = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, centerX, y, textPaint);
    }
}
