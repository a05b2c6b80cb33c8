package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Joystick reporting an angle in degrees, counter-clockwise from the right (90 = pushed up). The
 * dead zone (a fifth of the knob travel) is reported as -1, as is every release or cancel.
 */
public class HandShakeX extends Joystick {
    private int curAngle = -1;
    private DirectionListener directionListener;

    public HandShakeX(Context context) {
        this(context, null);
    }

    public HandShakeX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandShakeX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDirectionListener(DirectionListener listener) {
        directionListener = listener;
    }

    @Override
    protected void onKnob(float dx, float dy, float d) {
        int angle = d >= travel / 5 && d > 0 ? angleOf(dx, dy) : -1;
        if (angle != curAngle) {
            curAngle = angle;
            if (directionListener != null) {
                directionListener.onDirection(angle);
            }
        }
    }

    @Override
    protected void onRelease() {
        curAngle = -1;
        if (directionListener != null) {
            directionListener.onDirection(-1);
        }
    }

    /** angle 0-359 with 90 forward; -1 when released. */
    public interface DirectionListener {
        void onDirection(int angle);
    }
}
