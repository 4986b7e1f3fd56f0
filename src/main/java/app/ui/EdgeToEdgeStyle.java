package app.ui;

import android.view.View;
import android.view.Window;

/** How one API level draws the app edge to edge: colours and appearance of the system bars, then the display cutout. */
public abstract class EdgeToEdgeStyle {
    /** The subclasses pass 0; the value selects nothing. */
    public EdgeToEdgeStyle(int ignored) {
    }

    /** Colours the status and navigation bars and sets their light or dark appearance. */
    public abstract void setUp(SystemBarColor statusBarStyle, SystemBarColor navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar);

    /** Lets content into the display cutout; below API 28 there is none. */
    public void adjustCutout(Window window) {
    }
}
