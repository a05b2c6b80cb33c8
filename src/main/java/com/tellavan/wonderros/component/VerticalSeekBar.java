package com.tellavan.wonderros.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written for real. */
public class VerticalSeekBar extends View {
    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbSize(int width, int height) {
    }

    public void setmInnerProgressWidth(int width) {
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
    }

    public void setMaxProgress(int max) {
    }

    public void setProgress(int progress) {
    }

    public int getProgress() {
        return 0;
    }

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar slideView, int progress);

        void onProgress(VerticalSeekBar slideView, int progress);

        void onStop(VerticalSeekBar slideView, int progress);
    }
}
