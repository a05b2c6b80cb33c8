package com.tellavan.wonderros.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.tellavan.wonderros.R;

/**
 * Screen with the title bar of activity_main. Its left button calls onBackward, which closes the
 * screen unless a subclass does something else there.
 */
public class TitleActivity extends Activity {

    /** true: the left button is a back button; false: it opens the app information. */
    protected void setLeftBtn(boolean back) {
        Button leftButton = findViewById(R.id.left_button);
        leftButton.setText(back ? R.string.back : R.string.about);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackward(v);
            }
        });
    }

    protected void showLeftBtn(boolean show) {
        findViewById(R.id.left_button).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void onBackward(View backwardView) {
        finish();
    }
}
