// Stand-in for androidx.core (Maven puts no AAR on a class path): WindowCompat on the platform
// Window.
package androidx.core.view;

import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    /** Whether the window's content stays inside the system bars (false draws it behind them). */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
