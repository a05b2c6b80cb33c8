package com.tellavan.wonderros.activity.AiNex;

import android.app.Activity;

/** SKELETON: to be written for real. */
public class AiNexHomePageActivity extends Activity {
}
