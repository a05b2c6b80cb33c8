package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class HandShake extends View {
    public HandShake(Context context) {
        this(context, null);
    }

    public HandShake(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandShake(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDirectionListener(DirectionListener listener) {
    }

    /** dir: 0 forward, 1 right, 2 back, 3 left, -1 released. */
    public interface DirectionListener {
        void onDirection(int dir);
    }
}
