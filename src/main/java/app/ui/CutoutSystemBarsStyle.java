/*
 * Reuses SystemBarsStyle coloring and overrides only d, passing the window's attributes to
 * J.e_2.r.
 */
package app.ui;

import android.view.Window;

public class CutoutSystemBarsStyle extends SystemBarsStyle {
    @Override
    public void d(Window window) {
        J.e_2.r(window.getAttributes());
    }
}
