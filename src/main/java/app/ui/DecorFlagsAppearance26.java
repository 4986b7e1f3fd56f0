package app.ui;

import android.view.Window;

/** System-bar appearance on API 26 to 29, where the navigation bar's light flag works too. */
public final class DecorFlagsAppearance26 extends DecorFlagsAppearance {
    public DecorFlagsAppearance26(Window window, SystemBarsView root) {
        super(window, root);
    }
}
