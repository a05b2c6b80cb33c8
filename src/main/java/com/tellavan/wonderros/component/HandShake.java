package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Four-way joystick: the direction is the axis with the larger offset from the centre (a tie
 * counts as left/right). Inside the dead zone (a fifth of the knob travel) there is no direction
 * (-1). The listener hears each change of direction and one -1 on every release or cancel.
 */
public class HandShake extends Joystick {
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
    }

    public void setDirectionListener(DirectionListener listener) {
        directionListener = listener;
    }

    @Override
    protected void onKnob(float dx, float dy, float d) {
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
    }

    @Override
    protected void onRelease() {
        curDir = -1;
        if (directionListener != null) {
            directionListener.onDirection(-1);
        }
    }

    /** dir: 0 forward, 1 right, 2 back, 3 left, -1 released. */
    public interface DirectionListener {
        void onDirection(int dir);
    }
}
