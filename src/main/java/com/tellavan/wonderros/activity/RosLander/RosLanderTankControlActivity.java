package com.tellavan.wonderros.activity.RosLander;

import com.tellavan.wonderros.activity.RosLander.RosLanderControlActivity;

/** SKELETON: to be written for real. */
public class RosLanderTankControlActivity extends RosLanderControlActivity {
}
