package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Joystick reporting an angle (counter-clockwise from the right, 90 = pushed up) and a level 0-5
 * from the knob's distance to the centre (5 at the edge). Level 0, the dead zone, is reported as
 * (-1, 0) like a release, so a light touch in the middle does not drive.
 */
public class HandShakeL extends Joystick {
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
    }

    public void setDirectionListener(DirectionListener listener) {
        directionListener = listener;
    }

    @Override
    protected void onKnob(float dx, float dy, float d) {
        int level = travel > 0 ? Math.min(5, (int) (d * 5 / travel)) : 0;
        int angle = level > 0 ? angleOf(dx, dy) : -1;
        if (angle != curAngle || level != curLevel) {
            curAngle = angle;
            curLevel = level;
            if (directionListener != null) {
                directionListener.onDirection(angle, level);
            }
        }
    }

    @Override
    protected void onRelease() {
        curAngle = -1;
        curLevel = 0;
        if (directionListener != null) {
            directionListener.onDirection(-1, 0);
        }
    }

    /** angle 0-359 with 90 forward, level 0-5; angle -1 when released. */
    public interface DirectionListener {
        void onDirection(int angle, int level);
    }
}
