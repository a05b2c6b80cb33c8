/*
 * Shows a title-less dialog fragment whose text is the about_us_version string formatted with a
 * version name, closed by its OK button. createDialog puts the version in the argument bundle
 * before showing, so the value survives the system recreating the fragment, and onCreateView reads
 * it back from there.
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

/** Shows the app name and the given version name. */
public class AboutUsDialog extends DialogFragment {
    private static final String ARG_VERSION = "version";

    public static AboutUsDialog createDialog(FragmentManager fragmentManager, String version) {
        AboutUsDialog dialog = new AboutUsDialog();
        Bundle args = new Bundle();
        args.putString(ARG_VERSION, version);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "AboutUsDialog");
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
        View view = inflater.inflate(R.layout.dialog_about_us, container, false);
        TextView versionText = (TextView) view.findViewById(R.id.about_us_version);
        // The arguments come only from createDialog; an instance built another way has none, and
        // this line would fail.
        versionText.setText(getString(R.string.about_us_version, getArguments().getString(ARG_VERSION)));
        view.findViewById(R.id.about_us_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
