package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.activity.RosLander.RosLanderControlActivity;

/** SKELETON: to be written for real. */
public class ROSOrinAckerControlActivity extends RosLanderControlActivity {
}
