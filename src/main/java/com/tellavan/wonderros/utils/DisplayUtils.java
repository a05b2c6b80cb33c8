package com.tellavan.wonderros.utils;

import android.webkit.WebView;

/** SKELETON: to be written for real. */
public class DisplayUtils {
    public static boolean getBitmap(WebView webView) {
        return false;
    }
}
