package L;

import android.view.Window;

/** System-bar appearance on API 26 to 29, where the navigation bar's light flag works too. */
public final class z0_2 extends y0_2 {
    public z0_2(Window window, o1.e_2 root) {
        super(window, root);
    }
}
