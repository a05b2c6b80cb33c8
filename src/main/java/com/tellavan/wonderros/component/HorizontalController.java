package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal three-position slider: the left third of the view is 0, the right third 2, the
 * middle 1; back to 1 on release. The listener hears only changes, with this view (callers read
 * its tag).
 */
public class HorizontalController extends ThreePositionSlider {
    private HorizontalChangeListener horizontalChangeListener;

    public HorizontalController(Context context) {
        this(context, null);
    }

    public HorizontalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, false);
    }

    public void setHorizontalChangeListener(HorizontalChangeListener listener) {
        horizontalChangeListener = listener;
    }

    @Override
    protected void onPositionChange(int position) {
        if (horizontalChangeListener != null) {
            horizontalChangeListener.onHorizontalChange(this, position);
        }
    }

    /** 0 left, 1 middle, 2 right; back to 1 on release. */
    public interface HorizontalChangeListener {
        void onHorizontalChange(View view, int curOrientation);
    }
}
