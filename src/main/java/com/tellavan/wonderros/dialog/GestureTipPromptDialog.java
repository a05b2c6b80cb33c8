package com.tellavan.wonderros.dialog;

import android.app.FragmentManager;

/** SKELETON: to be written for real. */
public class GestureTipPromptDialog extends android.app.DialogFragment {
    public static GestureTipPromptDialog createDialog(FragmentManager fragmentManager, String text) {
        return null;
    }
}
