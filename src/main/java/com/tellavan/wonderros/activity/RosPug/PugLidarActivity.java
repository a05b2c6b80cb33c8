/*
 * Gives its SwitchButtonShareActivity base the service name "lidar" and the title pug_title6
 * through overridden getters.
 */
package com.tellavan.wonderros.activity.RosPug;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class PugLidarActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "lidar";
    }

    @Override
    protected int getTitleId() {
        return R.string.pug_title6;
    }
}
