/*
 * Builds a plain Dialog with a list of one robot's actions of a given type, read through
 * CommandDAO and titled in the language chosen by MainActivity.languageType. createDialog does all
 * the work up front, including the database read; the returned object keeps only the dialog and a
 * requested window size, which showDialog applies after showing it. Tapping a row passes that
 * row's action name to the listener and closes the dialog.
 */
package com.tellavan.wonderros.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.MainActivity;
import com.tellavan.wonderros.db.CommandDAO;
import com.tellavan.wonderros.db.CommandModel;

import java.util.List;

/** Lists a robot's actions of one type; a tap hands the action name to the listener. */
public class CustomActionDialog {
    /**
     * Receives the action name of the tapped row, such as "bow" for the second AiNex row of type
     * 1.
     */
    public interface OnCustomDialogtClickListener {
        void onCustomDialogClick(String action);
    }

    private final Dialog mDialog;
    private final int mWidth;
    private final int mHeight;

    private CustomActionDialog(Dialog dialog, int width, int height) {
        mDialog = dialog;
        mWidth = width;
        mHeight = height;
    }

    public static CustomActionDialog createDialog(Context context, String robot, int type, int width, int height,
                                                  final OnCustomDialogtClickListener listener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, or Android throws when the feature is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_action);

        // Read once here and captured by the click listener, so a list position always maps to the
        // same row.
        final List<CommandModel> actions = new CommandDAO(context, robot).query(type);
        String[] titles = new String[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            CommandModel model = actions.get(i);
            String title;
            // 0 picks simplified Chinese, 1 traditional Chinese, and any other value English.
            if (MainActivity.languageType == 0) {
                title = model.getTitle();
            } else if (MainActivity.languageType == 1) {
                title = model.getTitleTw();
            } else {
                title = model.getTitleEn();
            }
            // Titles may hold a literal backslash-n meant for two-line buttons.
            titles[i] = title.replace("\\n", " ");
        }

        ListView listView = (ListView) dialog.findViewById(R.id.custom_action_list);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Titles were filled in the same order as actions, so the position indexes actions
                // directly.
                listener.onCustomDialogClick(actions.get(position).getAction());
                // Dismissed after the listener returns, so the listener runs while the dialog is
                // still showing.
                dialog.dismiss();
            }
        });
        return new CustomActionDialog(dialog, width, height);
    }

    // Sizes in px; a non-positive size keeps the default.
    public void showDialog() {
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mWidth > 0) {
            lp.width = mWidth;
        }
        if (mHeight > 0) {
            lp.height = mHeight;
        }
        window.setAttributes(lp);
    }
}
