/*
 * Supplies its SwitchButtonShareActivity base with the service name "object_tracking" and the
 * title rosorin_title3, each through an overridden getter.
 */
package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class ROSOrinObjectTrackingActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "object_tracking";
    }

    @Override
    protected int getTitleId() {
        return R.string.rosorin_title3;
    }
}
