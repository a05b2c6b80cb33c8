package com.tellavan.wonderros.dialog;

import android.content.Context;

/** SKELETON: to be written for real. */
public class CustomActionDialog {
    public interface OnCustomDialogtClickListener {
        void onCustomDialogClick(String action);
    }

    public static CustomActionDialog createDialog(Context context, String robot, int type, int width, int height,
                                                  OnCustomDialogtClickListener listener) {
        return new CustomActionDialog();
    }

    public void showDialog() {
    }
}
