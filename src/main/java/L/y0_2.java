package L;

import android.view.View;
import android.view.Window;

/** System-bar appearance below API 30, through the decor view's light-bar flags. */
public class y0_2 extends Q1.a_2 {
    public final Window window;
    public final o1.e_2 root;

    public y0_2(Window window, o1.e_2 root) {
        this.window = window;
        this.root = root;
    }

    @Override
    public void O(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void N(boolean light) {
        flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private void flag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
