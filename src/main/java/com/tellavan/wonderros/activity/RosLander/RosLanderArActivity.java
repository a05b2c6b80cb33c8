/*
 * Gives its SwitchButtonShareActivity base the service name "ar" and the title roslander_title5,
 * both through overridden getters.
 */
package com.tellavan.wonderros.activity.RosLander;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class RosLanderArActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "ar";
    }

    @Override
    protected int getTitleId() {
        return R.string.roslander_title5;
    }
}
