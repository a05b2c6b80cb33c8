package com.tellavan.wonderros.activity.ROSOrin;

/** ROSOrin on its Ackermann chassis: no sideways motion. */
public class ROSOrinAckerControlActivity extends ROSOrinControlActivity {
    @Override
    protected boolean isMecanum() {
        return false;
    }
}
