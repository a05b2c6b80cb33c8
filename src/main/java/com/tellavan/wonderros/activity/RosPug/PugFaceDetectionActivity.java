/*
 * Gives its SwitchButtonShareActivity base the service name "face_detect" and the title
 * pug_title4, both through overridden getters.
 */
package com.tellavan.wonderros.activity.RosPug;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.SwitchButtonShareActivity;

public class PugFaceDetectionActivity extends SwitchButtonShareActivity {
    @Override
    protected String getService() {
        return "face_detect";
    }

    @Override
    protected int getTitleId() {
        return R.string.pug_title4;
    }
}
