/*
 * Gives its SwitchButtonShareActivity base the service name "line_following" and the title
 * rosorin_title4, both through overridden getters.
 */
package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class ROSOrinLineFollowActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "line_following";
    }

    @Override
    protected int getTitleId() {
        return R.string.rosorin_title4;
    }
}
