/*
 * Maps each light-bar request onto one appearance bit of the insets controller the caller passes
 * in, so neither setter touches the other's bit.
 */
package app.ui;

import android.view.Window;
import android.view.WindowInsetsController;

/** System-bar appearance from API 30, through the window's insets controller. */
public final class InsetsControllerAppearance extends SystemBarsAppearance {
    public final WindowInsetsController controller;
    public final SystemBarsView root;
    public Window window;

    public InsetsControllerAppearance(WindowInsetsController controller, SystemBarsView root) {
        this.controller = controller;
        this.root = root;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        // The second argument is the mask: only this bit changes, set to the flag when light and
        // cleared with 0 otherwise.
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
