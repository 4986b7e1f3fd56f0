package J;

import android.view.WindowManager;

/** Display-cutout modes of the system-bar styles. */
public final class e_2 {
    private e_2() {
    }

    /** API 28: content reaches into the cutout on the short edges. */
    public static void r(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** API 30: content reaches into the cutout on every edge. */
    public static void z(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
