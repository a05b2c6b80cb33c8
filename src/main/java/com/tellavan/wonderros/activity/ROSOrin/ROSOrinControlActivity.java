/*
 * Reuses RosLanderControlActivity's mecanum driving screen as is, changing only the title to
 * rosorin_title1.
 */
package com.tellavan.wonderros.activity.ROSOrin;

import com.tellavan.wonderros.R;
import com.tellavan.wonderros.activity.RosLander.RosLanderControlActivity;

/** ROSOrin on its mecanum chassis. */
public class ROSOrinControlActivity extends RosLanderControlActivity {
    @Override
    protected int getTitleId() {
        return R.string.rosorin_title1;
    }
}
