/*
 * Gives its SwitchButtonShareActivity base the service name "self_driving" and the title
 * rosorin_title5, both through overridden getters.
 */
package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class ROSOrinDriverlessActibity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "self_driving";
    }

    @Override
    protected int getTitleId() {
        return R.string.rosorin_title5;
    }
}
