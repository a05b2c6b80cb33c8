package com.tellavan.wonderros.activity;

import android.app.Activity;

/** SKELETON: to be written for real. */
public class SetThresholdActivity extends Activity {
}
