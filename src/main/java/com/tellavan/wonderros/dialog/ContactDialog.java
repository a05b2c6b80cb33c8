/*
 * Shows the support contact layout in a title-less dialog fragment that createDialog adds under
 * the tag ContactDialog. The OK button is the only view given a listener, and it dismisses the
 * dialog.
 */
package com.tellavan.wonderros.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellavan.wonderros.R;

/** Tells the user how to reach support. */
public class ContactDialog extends DialogFragment {
    public static ContactDialog createDialog(FragmentManager fragmentManager) {
        ContactDialog dialog = new ContactDialog();
        dialog.show(fragmentManager, "ContactDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before onCreateView so the dialog is built without a title bar; theme 0 keeps
        // the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contact, container, false);
        view.findViewById(R.id.contact_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
