/*
 * Builds the home menu for this device family: one tappable card per entry in two parallel
 * resource arrays, each opening a mode screen. The device ID and IP from the launching intent are
 * passed to whichever screen is opened, so every mode talks to the same device. The card's array
 * index is stored as the image's tag and chosen in a switch, so array order and case numbers must
 * stay in step.
 */
package com.tellavan.wonderros.activity.RosPug;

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

public class PugHomePageActivity extends Activity {

    private LinearLayout linearLayout;
    private ImageButton setButton;

    private LayoutInflater layoutInflater;

    /**
     * Drawables for each card; index i here pairs with title index i in movicetypes_string.
     */
    private int[] movicetypes;

    private int[] movicetypes_string;

    private String _deviceId = "";
    private String _deviceIp = "";

    {
        movicetypes = new int[]{R.drawable.rospug_1, R.drawable.rospug_2, R.drawable.rospug_3,
                R.drawable.rospug_tag,
                R.drawable.rospug_4, R.drawable.rospug_5,
                R.drawable.rospug_7, R.drawable.rospug_6};
        movicetypes_string = new int[]{R.string.pug_title1, R.string.pug_title2, R.string.pug_title3,
                R.string.tag_recognize,
                R.string.pug_title4, R.string.pug_title5,
                R.string.pug_title7, R.string.pug_title6};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_home_page);
        Intent in = getIntent();
        _deviceId = in.getStringExtra("deviceid");
        _deviceIp = in.getStringExtra("deviceip");
        setButton = findViewById(R.id.set_btn);
        //不需要显示
        setButton.setVisibility(View.GONE);
        linearLayout = findViewById(R.id.id_hsll);
        layoutInflater = LayoutInflater.from(this);
        movicetype();
    }

    /**
     * 控制模式动态添加
     */
    public void movicetype() {
        // Each card is inflated with attachToRoot false and then added by hand, so the
        // LinearLayout gets one view per array entry.
        for (int i = 0; i < movicetypes.length; i++) {
            View view = layoutInflater.inflate(R.layout.item_in_vision_play, linearLayout, false);
            ImageView img = view.findViewById(R.id.horizon_img);
            TextView te = view.findViewById(R.id.horizon_te);
            img.setImageResource(movicetypes[i]);
            te.setText(movicetypes_string[i]);
            linearLayout.addView(view);
            // The tag holds the array index that the click switch reads back; tag 3 is the
            // tag-recognition entry placed between titles 3 and 4.
            img.setTag(i);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Case numbers are array positions, not title numbers: position 6 holds
                    // pug_title7 and opens gesture mode, position 7 holds pug_title6 and opens
                    // lidar.
                    switch ((int) view.getTag()) {
                        case 0:
                            // Device IDs containing "1.0" get the alternate control screen.
                            if (_deviceId.contains("1.0")) {
                                intent.setClass(getBaseContext(), PugControlActivity2.class);
                            } else {
                                intent.setClass(getBaseContext(), PugControlActivity.class);
                            }
                            break;
                        case 7:
                            intent.setClass(getBaseContext(), PugLidarActivity.class);
                            break;
                        case 4:
                            intent.setClass(getBaseContext(), PugFaceDetectionActivity.class);
                            break;
                        case 1:
                            intent.setClass(getBaseContext(), PugShowModeActivity.class);
                            break;
                        case 6:
                            intent.setClass(getBaseContext(), PugGestureActivity.class);
                            break;
                        case 5:
                            intent.setClass(getBaseContext(), PugLineTrackingActivity.class);
                            break;
                        case 2:
                            intent.setClass(getBaseContext(), PugColorRecognizeActivity.class);
                            break;
                        case 3:
                            intent.setClass(getBaseContext(), PugTagRecognizeActivity.class);
                            break;
                        default:
                            break;
                    }
                    // Both extras go on every intent, since each target screen reads its device
                    // from them.
                    intent.putExtra("deviceid", _deviceId);
                    intent.putExtra("deviceip", _deviceIp);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Handles layout buttons; the settings case is reachable only if set_btn is made visible
     * again.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.set_btn:
                intent.setClass(getBaseContext(), SetThresholdActivity.class);
                intent.putExtra("deviceid", _deviceId);
                intent.putExtra("deviceip", _deviceIp);
                startActivity(intent);
                break;
            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;
            default:
                break;
        }
    }

}
