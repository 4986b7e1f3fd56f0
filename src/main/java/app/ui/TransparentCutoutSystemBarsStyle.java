/*
 * Keeps the transparent bar behavior but overrides d to pass window attributes to J.e_2.z instead.
 */
package app.ui;

import android.view.Window;

public final class TransparentCutoutSystemBarsStyle extends TransparentSystemBarsStyle {
    @Override
    public void d(Window window) {
        J.e_2.z(window.getAttributes());
    }
}
