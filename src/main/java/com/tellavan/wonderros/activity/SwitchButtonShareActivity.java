package com.tellavan.wonderros.activity;

import android.app.Activity;

/** SKELETON: to be written for real. */
public abstract class SwitchButtonShareActivity extends Activity {
    protected abstract String getService();

    protected abstract int getTitleId();
}
