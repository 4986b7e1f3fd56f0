package app.ui;

import android.view.WindowManager;

/** Display-cutout modes of the system-bar styles. */
public final class CutoutModes {
    private CutoutModes() {
    }

    /** API 28: content reaches into the cutout on the short edges. */
    public static void shortEdges(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** API 30: content reaches into the cutout on every edge. */
    public static void always(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
