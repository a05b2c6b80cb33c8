package com.tellavan.wonder_ai.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class ColorCircle extends View {
    public ColorCircle(Context context) {
        this(context, null);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCircleColor(int color) {
    }
}
