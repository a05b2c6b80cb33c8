package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class VerticalController extends View {
    public VerticalController(Context context) {
        this(context, null);
    }

    public VerticalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVerticalChangeListener(VerticalChangeListener listener) {
    }

    /** 0 low, 1 middle, 2 high; back to 1 on release. */
    public interface VerticalChangeListener {
        void onVerticalChange(int type);
    }
}
