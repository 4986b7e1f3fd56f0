/*
 * Layout listener that passes the stored root view to ViewCompat.requestApplyInsets whenever a
 * layout pass changes that listener's reported height. Width-only and position-only changes do
 * nothing. It uses rootView rather than the view argument.
 */
package com.velmeren.tau_mobile;

import androidx.core.view.ViewCompat;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class RootLayoutChangeListener implements View.OnLayoutChangeListener {
    public final View rootView;

    public RootLayoutChangeListener(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View view2 = this.rootView;
        Intrinsics.checkNotNullParameter(view2, "$rootView");
        int height = bottom - top;
        int oldHeight = oldBottom - oldTop;
        // Re-request insets whenever the height changes
        if (height != oldHeight) {
            ViewCompat.requestApplyInsets(view2);
        }
    }
}
