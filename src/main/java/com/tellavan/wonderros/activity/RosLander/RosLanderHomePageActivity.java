/*
 * Shows a horizontal strip of five feature tiles for one device, each an image with a caption, and
 * opens the matching screen when a tile's image is tapped. onCreate reads the device id and ip
 * from the launching intent, hides the settings button, then calls movicetype to inflate the tiles
 * into the container. Each tile stores its position as the image's tag, and the shared click logic
 * switches on that tag to pick the target activity, forwarding both device values.
 */
package com.tellavan.wonderros.activity.RosLander;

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
import com.tellavan.wonderros.activity.SetThresholdActivity;
import com.tellavan.wonderros.dialog.ContactDialog;

public class RosLanderHomePageActivity extends Activity {
    private ImageButton setBtn;
    private LinearLayout linearLayout;
    private LayoutInflater layoutInflater;
    /**
     * Both arrays are read with the same index, so tile i gets image i and caption i; the loop
     * runs over this array's length, so the string array must be at least as long and in the same
     * order.
     */
    private int[] movicetypes = new int[]{R.drawable.roslander_1, R.drawable.roslander_2, R.drawable.roslander_3, R.drawable.roslander_4,R.drawable.roslander_5};
    private int[] movicetypes_string = new int[]{R.string.roslander_title1,R.string.roslander_title2,R.string.roslander_title3,R.string.roslander_title4,R.string.roslander_title5};
    /**
     * Both values are replaced in onCreate by intent extras, which are null when the extra is
     * absent.
     */
    private String _deviceId = "";
    private String _deviceIp = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_home_page);
        setBtn = (ImageButton) findViewById(R.id.set_btn);
        setBtn.setVisibility(View.GONE);
        Intent intent = getIntent();
        _deviceId = intent.getStringExtra("deviceid");
        _deviceIp = intent.getStringExtra("deviceip");
        linearLayout = (LinearLayout) findViewById(R.id.id_hsll);
        layoutInflater = LayoutInflater.from(this);
        movicetype();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void movicetype() {
        View view;
        for (int i = 0; i < movicetypes.length; i++) {
            // Passing the container with false lets the container's layout params apply, while the
            // explicit addView below does the attaching.
            view = layoutInflater.inflate(R.layout.item_in_vision_play, linearLayout, false);
            ImageView im = (ImageView) view.findViewById(R.id.horizon_img);
            TextView te = (TextView) view.findViewById(R.id.horizon_te);
            im.setImageResource(movicetypes[i]);
            te.setText(movicetypes_string[i]);
            linearLayout.addView(view);
            // The loop counter is not effectively final, so the anonymous listener cannot capture
            // it; the boxed index is carried in the tag instead and cast back to int on click.
            im.setTag(i);
            im.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    int i  = (int) v.getTag();
                    switch (i){
                        case 0:

                            // Tile 0 picks the control screen by drive type: a device id
                            // containing "MECANUM" opens the mecanum control screen, while any
                            // other id, or a null id, opens the tank control screen.
                            if (null!=_deviceId && _deviceId.contains("MECANUM")) {
                                intent.setClass(getBaseContext(), RosLanderControlActivity.class);
                            } else {
                                intent.setClass(getBaseContext(), RosLanderTankControlActivity.class);
                            }
                            // Every branch forwards the same id and ip, so each target screen
                            // talks to the device this page was opened for.
                            intent.putExtra("deviceid", _deviceId);
                            intent.putExtra("deviceip", _deviceIp);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass( getBaseContext(),RosLanderRadarActivity.class);
                            intent.putExtra("deviceid", _deviceId);
                            intent.putExtra("deviceip", _deviceIp);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass( getBaseContext(),RosLanderObjectTrackingActivity.class);
                            intent.putExtra("deviceid", _deviceId);
                            intent.putExtra("deviceip", _deviceIp);
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass( getBaseContext(),RosLanderDriveActivity.class);
                            intent.putExtra("deviceid", _deviceId);
                            intent.putExtra("deviceip", _deviceIp);
                            startActivity(intent);
                            break;
                        case 4:
                            intent.setClass( getBaseContext(),RosLanderArActivity.class);
                            intent.putExtra("deviceid", _deviceId);
                            intent.putExtra("deviceip", _deviceIp);
                            startActivity(intent);
                            break;
                    }

                }

            });
        }

    }

    /**
     * Dispatches on the clicked view's id: the left button closes this page, set_btn opens the
     * threshold settings with the device extras, and the contact button shows a dialog; any other
     * id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.set_btn:
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), SetThresholdActivity.class);
                intent.putExtra("deviceid", _deviceId);
                intent.putExtra("deviceip", _deviceIp);
                startActivity(intent);
                break;

            case R.id.contact_button:
                // Uses the platform fragment manager, not a support-library one.
                ContactDialog.createDialog(getFragmentManager());
                break;
        }
    }
}
