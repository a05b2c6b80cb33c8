package com.tellavan.wonderros.dialog;

import android.app.FragmentManager;

/** SKELETON: to be written for real. */
public class ContactDialog extends android.app.DialogFragment {
    public static ContactDialog createDialog(FragmentManager fragmentManager) {
        return null;
    }
}
