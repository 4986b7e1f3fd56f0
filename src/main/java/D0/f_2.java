package D0;

import android.view.Window;

/** Window calls of the system-bar styles. */
public final class f_2 {
    private f_2() {
    }

    /** Whether the window's content stays inside the system bars (false draws it behind them). */
    public static void H(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
