package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class BluetoothProgressView extends View {
    public BluetoothProgressView(Context context) {
        this(context, null);
    }

    public BluetoothProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BluetoothProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text) {
    }

    public void setColor(int color) {
    }

    public void setTextColor(int color) {
    }

    public void setValue(int value) {
    }
}
