/*
 * Reuses SystemBarsStyle coloring and overrides only adjustCutout, passing the window's attributes
 * to CutoutModes.shortEdges.
 */
package app.ui;

import android.view.Window;

public class CutoutSystemBarsStyle extends SystemBarsStyle {
    @Override
    public void adjustCutout(Window window) {
        CutoutModes.shortEdges(window.getAttributes());
    }
}
