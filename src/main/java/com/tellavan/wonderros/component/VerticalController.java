package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical three-position slider: the upper third of the view is 2 (high), the lower third 0
 * (low), the middle 1; back to 1 on release. The listener hears only changes.
 */
public class VerticalController extends ThreePositionSlider {
    private VerticalChangeListener verticalChangeListener;

    public VerticalController(Context context) {
        this(context, null);
    }

    public VerticalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, true);
    }

    public void setVerticalChangeListener(VerticalChangeListener listener) {
        verticalChangeListener = listener;
    }

    @Override
    protected void onPositionChange(int position) {
        if (verticalChangeListener != null) {
            verticalChangeListener.onVerticalChange(position);
        }
    }

    /** 0 low, 1 middle, 2 high; back to 1 on release. */
    public interface VerticalChangeListener {
        void onVerticalChange(int type);
    }
}
