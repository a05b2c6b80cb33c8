package com.tellavan.wonderros.activity.RosLander;

/**
 * Tank chassis: forward and back from the joystick, turning with the turn buttons, no sideways
 * motion.
 */
public class RosLanderTankControlActivity extends RosLanderControlActivity {
    @Override
    protected boolean isMecanum() {
        return false;
    }
}
