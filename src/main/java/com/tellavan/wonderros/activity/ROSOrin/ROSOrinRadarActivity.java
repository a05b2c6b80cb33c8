/*
 * Gives its SwitchButtonShareActivity base the service name "lidar" and the title rosorin_title2,
 * both through overridden getters.
 */
package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class ROSOrinRadarActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "lidar";
    }

    @Override
    protected int getTitleId() {
        return R.string.rosorin_title2;
    }
}
