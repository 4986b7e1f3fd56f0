/*
 * Turns each light-bar request into one bit of the decor view's system UI visibility, leaving the
 * window's other visibility bits as they were.
 */
package app.ui;

import android.view.View;
import android.view.Window;

/** System-bar appearance below API 30, through the decor view's light-bar flags. */
public class DecorFlagsAppearance extends SystemBarsAppearance {
    public final Window window;
    public final SystemBarsView root;

    public DecorFlagsAppearance(Window window, SystemBarsView root) {
        this.window = window;
        this.root = root;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private void flag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Setting the bit alone would clear the other visibility flags, so it reads first; OR adds
        // the bit, and AND with its complement removes only that bit.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
