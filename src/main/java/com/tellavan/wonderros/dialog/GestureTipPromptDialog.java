/*
 * Shows a title-less dialog fragment with a gesture tip text chosen from the model name in its
 * arguments, closed by its OK button. The comparison is exact and case-sensitive: "rospug1.0" or a
 * null model gets gesture_tip_rospug.
 */
package com.tellavan.wonderros.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavan.wonderros.R;

/** Lists the hand gestures of a model: "ROSPUG1.0", anything else gets the "ROSPUG" list. */
public class GestureTipPromptDialog extends DialogFragment {
    private static final String ARG_MODEL = "model";

    public static GestureTipPromptDialog createDialog(FragmentManager fragmentManager, String model) {
        GestureTipPromptDialog dialog = new GestureTipPromptDialog();
        Bundle args = new Bundle();
        // Kept in the argument bundle rather than a field, so the choice survives the system
        // recreating the fragment.
        args.putString(ARG_MODEL, model);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "GestureTipPromptDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it is in place before the dialog is built; theme 0 keeps the default
        // dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gesture_tip, container, false);
        TextView tipText = (TextView) view.findViewById(R.id.gesture_tip_text);
        // The literal is the receiver, so a missing model yields false instead of throwing.
        if ("ROSPUG1.0".equals(getArguments().getString(ARG_MODEL))) {
            tipText.setText(R.string.gesture_tip_rospug1);
        } else {
            tipText.setText(R.string.gesture_tip_rospug);
        }
        view.findViewById(R.id.gesture_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
