package s0;

import android.view.View;
import android.view.Window;

import app.ui.F_2;

/** How one API level draws the app edge to edge: colours and appearance of the system bars, then the display cutout. */
public abstract class h0_2 {
    /** The subclasses pass 0; the value selects nothing. */
    public h0_2(int a) {
    }

    /** Colours the status and navigation bars and sets their light or dark appearance. */
    public abstract void B(F_2 statusBarStyle, F_2 navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar);

    /** Lets content into the display cutout; below API 28 there is none. */
    public void d(Window window) {
    }
}
