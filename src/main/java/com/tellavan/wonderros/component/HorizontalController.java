package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class HorizontalController extends View {
    public HorizontalController(Context context) {
        this(context, null);
    }

    public HorizontalController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalChangeListener(HorizontalChangeListener listener) {
    }

    /** 0 left, 1 middle, 2 right; back to 1 on release. */
    public interface HorizontalChangeListener {
        void onHorizontalChange(View view, int curOrientation);
    }
}
