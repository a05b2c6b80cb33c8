/*
 * Builds a home menu of five tiles, each with an image and a title taken from two parallel
 * resource arrays, and inflates them into a horizontal layout. Tapping a tile opens the matching
 * robot screen. The device id and IP arrive in the launching intent, are kept in fields, and are
 * forwarded to whichever screen is started. onClick dispatches by view id for the back, contact
 * and settings buttons.
 */
package com.tellavan.wonderros.activity.ROSOrin;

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

public class ROSOrinHomePageActivity extends Activity {

    private LinearLayout linearLayout;

    private LayoutInflater layoutInflater;

    /**
     * Index i in this array pairs with movicetypes_string[i] and with case i in the tile click
     * switch, so both arrays must keep the same length and order.
     */
    private int[] movicetypes=new int[]{R.drawable.rosorin_1, R.drawable.rosorin_2,
            R.drawable.rosorin_3, R.drawable.rosorin_4, R.drawable.rosorin_5};

    private int[] movicetypes_string = new int[]{R.string.rosorin_title1, R.string.rosorin_title2,
            R.string.rosorin_title3, R.string.rosorin_title4, R.string.rosorin_title5};

    private ImageButton setButton;
    private String _deviceId = "";
    private String _deviceIp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_normal_home_page);

        Intent intent = getIntent();
        // Either extra is null when the intent lacks it, which is why the tile 0 branch checks for
        // null before calling contains.
        _deviceId = intent.getStringExtra("deviceid");
        _deviceIp = intent.getStringExtra("deviceip");

        setButton = (ImageButton) findViewById(R.id.set_btn);
        // While hidden, the set_btn branch in onClick cannot be reached by tapping this button.
        setButton.setVisibility(View.GONE);

        linearLayout=(LinearLayout) findViewById(R.id.id_hsll);

        layoutInflater=LayoutInflater.from(this);

        movicetype();

    }



    public void movicetype() {
        for (int i = 0; i < movicetypes.length; i++) {
            // Passing false for attachToRoot returns the tile itself, sized with linearLayout's
            // layout params, and addView below then attaches it.
            View view = layoutInflater.inflate(R.layout.item_in_vision_play,
                    linearLayout,false);

            ImageView img=(ImageView)view.findViewById(R.id.horizon_img);


            TextView te=(TextView) view.findViewById(R.id.horizon_te);
            img.setImageResource(movicetypes[i]);
            te.setText(movicetypes_string[i]);

            linearLayout.addView(view);

            // The tag carries the tile index into the shared listener. For example, the third tile
            // has tag 2 and opens ROSOrinObjectTrackingActivity.
            img.setTag(i);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent();

                    switch ((int) view.getTag()) {

                        case 0:
                            // An id containing "MECANUM" opens ROSOrinControlActivity. Any other
                            // id, including a null one, falls through to
                            // ROSOrinAckerControlActivity.
                            if(_deviceId != null && _deviceId.contains("MECANUM")){
                                intent.setClass(getBaseContext(), ROSOrinControlActivity.class);
                            }else{
                                intent.setClass(getBaseContext(), ROSOrinAckerControlActivity.class);
                            }

                            break;
                        case 1:
                            intent.setClass(getBaseContext(), ROSOrinRadarActivity.class);

                            break;
                        case 2:
                            intent.setClass(getBaseContext(), ROSOrinObjectTrackingActivity.class);
                            break;

                        case 3:
                            intent.setClass(getBaseContext(), ROSOrinLineFollowActivity.class);
                            break;

                        case 4:
                            intent.setClass(getBaseContext(), ROSOrinDriverlessActibity.class);
                            break;
                    }
                    // The same id and IP are passed on whichever case ran, so every tile screen
                    // receives them.
                    intent.putExtra("deviceid", _deviceId);
                    intent.putExtra("deviceip", _deviceIp);
                    startActivity(intent);


                }
            });
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.left_button:
                // Closes this menu and returns to the activity that launched it.
                finish();
                break;

            case R.id.contact_button:
                ContactDialog.createDialog(getFragmentManager());
                break;

            case R.id.set_btn:
                Intent intent = new Intent();
                // Also forwards the device id and IP, like the tile screens.
                intent.setClass(this.getBaseContext(), SetThresholdActivity.class);
                intent.putExtra("deviceid", _deviceId);
                intent.putExtra("deviceip", _deviceIp);
                startActivity(intent);
                break;
        }



    }


}
