/*
 * Gives its SwitchButtonShareActivity base the service name "self_driving" and the title
 * roslander_title4, both through overridden getters.
 */
package com.tellavan.wonderros.activity.RosLander;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class RosLanderDriveActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "self_driving";
    }

    @Override
    protected int getTitleId() {
        return R.string.roslander_title4;
    }
}
