package com.tellavan.wonderros.activity;

import android.app.Activity;

/** SKELETON: to be written for real. */
public class SearchDeviceActivity extends Activity {
    public static String photofile_path;
    public static int model;
    public static String WIFI_Name;
    public static String Password;
}
