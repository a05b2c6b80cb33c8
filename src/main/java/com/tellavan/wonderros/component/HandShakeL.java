package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class HandShakeL extends View {
    public HandShakeL(Context context) {
        this(context, null);
    }

    public HandShakeL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandShakeL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDirectionListener(DirectionListener listener) {
    }

    /** angle 0-359 with 90 forward, level 0-5; angle -1 when released. */
    public interface DirectionListener {
        void onDirection(int angle, int level);
    }
}
