/*
 * Gives its SwitchButtonShareActivity base the service name "line_following" and the title
 * pug_title5, both through overridden getters.
 */
package com.tellavan.wonderros.activity.RosPug;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class PugLineTrackingActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "line_following";
    }

    @Override
    protected int getTitleId() {
        return R.string.pug_title5;
    }
}
