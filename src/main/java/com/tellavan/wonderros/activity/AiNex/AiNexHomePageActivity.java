/*
 * Builds the AiNex home page from three parallel arrays: for each index it inflates a tile, fills
 * its image and title, and adds it to the LinearLayout. The device id and IP taken from the
 * starting intent are stored on create and forwarded as extras to whichever screen a tile opens,
 * so each function screen gets the same robot address. A separate onClick handles the back and
 * contact buttons by view id.
 */
package com.tellavan.wonderros.activity.AiNex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.dialog.ContactDialog;

/**
 * AiNex home page: one tile per function screen, as on the other robots' home pages.
 */
public class AiNexHomePageActivity extends Activity {

    private LinearLayout linearLayout;
    private LayoutInflater layoutInflater;

    // Entry i gives the image, the title and the screen of tile i.
    private final int[] movicetypes = new int[]{R.drawable.ainex_1, R.drawable.ainex_2, R.drawable.ainex_3,
            R.drawable.ainex_4, R.drawable.ainex_5, R.drawable.ainex_6, R.drawable.ainex_7};
    /**
     * The three arrays must keep the same length and order: movicetype loops over
     * movicetypes.length, so a shorter title or screen array throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] movicetypes_string = new int[]{R.string.robot_control, R.string.color_recognition,
            R.string.face_detect, R.string.automatic_kick, R.string.spider_title5, R.string.get_color_line_follow,
            R.string.up_down_steps};
    private final Class<?>[] screens = new Class<?>[]{AiNexControlActivity.class,
            AiNexColorReconizeActivity.class, AiNexFaceDetectActivity.class, AiNexAutomaticKickActivity.class,
            AiNexColorTrackingActivity.class, AiNexLineTrackingActivity.class, AiNexDownUpStepsActivity.class};

    private String _deviceId = "";
    private String _deviceIp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_home_page);
        Intent in = getIntent();
        // getStringExtra returns null when the extra is absent, so these can become null and are
        // then forwarded as null to the next screen.
        _deviceId = in.getStringExtra("deviceid");
        _deviceIp = in.getStringExtra("deviceip");
        ImageButton setButton = findViewById(R.id.set_btn);
        //不需要显示
        setButton.setVisibility(View.GONE);
        linearLayout = findViewById(R.id.id_hsll);
        layoutInflater = LayoutInflater.from(this);
        movicetype();
    }

    public void movicetype() {
        for (int i = 0; i < movicetypes.length; i++) {
            // Inflated with attachToRoot false so the tile gets the LinearLayout's layout params
            // without being attached yet; addView below attaches it once.
            View view = layoutInflater.inflate(R.layout.item_in_vision_play, linearLayout, false);
            ImageView img = view.findViewById(R.id.horizon_img);
            TextView te = view.findViewById(R.id.horizon_te);
            img.setImageResource(movicetypes[i]);
            te.setText(movicetypes_string[i]);
            linearLayout.addView(view);
            // The tag carries the tile index into the click handler, where it is unboxed to pick
            // the screen class.
            img.setTag(i);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), screens[(int) view.getTag()]);
                    intent.putExtra("deviceid", _deviceId);
                    intent.putExtra("deviceip", _deviceIp);
                    startActivity(intent);
                }
            });
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            default:
                break;
        }
    }
}
