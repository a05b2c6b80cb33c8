package com.google.android.material.snackbar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Compile-time stand-in for the Material Components class of this name. The served library
 * (com.google.android.material:material, used for AppBarLayout) declares SnackbarBaseLayout
 * protected, so javac refuses androidx/tracing/Trace$$ExternalSyntheticApiModelOutline0, which
 * names it from another package. This holds only the type that file names; the build leaves the
 * library's own BaseTransientBottomBar classes out, and the app never runs this code.
 */
public abstract class BaseTransientBottomBar {

    public static class SnackbarBaseLayout extends FrameLayout {
        public SnackbarBaseLayout(Context context) {
            super(context);
        }
    }
}
