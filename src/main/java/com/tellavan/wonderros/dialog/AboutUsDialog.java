package com.tellavan.wonderros.dialog;

import android.app.FragmentManager;

/** SKELETON: to be written for real. */
public class AboutUsDialog extends android.app.DialogFragment {
    public static AboutUsDialog createDialog(FragmentManager fragmentManager, String text) {
        return null;
    }
}
