/*
 * Undoes any scroll of the view it is attached to by snapping it back to 0,0. The reset fires this
 * listener again at the origin, and the early return ends that second call.
 */
package com.velmeren.tau_mobile;

import android.view.View;


public final class ScrollResetListener implements View.OnScrollChangeListener {
    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollX == 0 && scrollY == 0) {
            return;
        }

        // Keep the view pinned at its origin
        view.scrollTo(0, 0);
    }
}
