package com.tellavan.wonderros.activity.RosLander;

import android.app.Activity;

/** SKELETON: to be written for real. */
public class RosLanderControlActivity extends Activity {
}
