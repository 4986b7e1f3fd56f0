package L;

import android.view.Window;
import android.view.WindowInsetsController;

/** System-bar appearance from API 30, through the window's insets controller. */
public final class A0_2 extends Q1.a_2 {
    public final WindowInsetsController controller;
    public final o1.e_2 root;
    public Window m;

    public A0_2(WindowInsetsController controller, o1.e_2 root) {
        this.controller = controller;
        this.root = root;
    }

    @Override
    public void O(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }

    @Override
    public void N(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
