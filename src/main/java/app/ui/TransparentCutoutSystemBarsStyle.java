/*
 * Keeps the transparent bar behavior but overrides adjustCutout to pass window attributes to
 * CutoutModes.always instead.
 */
package app.ui;

import android.view.Window;

public final class TransparentCutoutSystemBarsStyle extends TransparentSystemBarsStyle {
    @Override
    public void adjustCutout(Window window) {
        CutoutModes.always(window.getAttributes());
    }
}
