/*
 * Ignores the supplied colors and sets both bars to 0, which is fully transparent, then applies
 * D.b_2.l and D.b_2.u to the window. Both appearance flags are still set from the inverted dark
 * flags through the API-specific helper. d is inherited from CutoutSystemBarsStyle.
 */
package app.ui;

import L.A0_2;
import L.y0_2;
import L.z0_2;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import app.ui.F_2;

public class TransparentSystemBarsStyle extends CutoutSystemBarsStyle {
    @Override
    public void B(F_2 statusBarStyle, F_2 navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Q1.a_2 systemBarsHelper;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        D.b_2.l(window);
        D.b_2.u(window);
        o1.e_2 viewRootCompat = new o1.e_2(view);
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            A0_2 apiR30SystemBars = new A0_2(window.getInsetsController(), viewRootCompat);
            apiR30SystemBars.m = window;
            systemBarsHelper = apiR30SystemBars;
        } else {
            systemBarsHelper = i >= 26 ? new z0_2(window, viewRootCompat) : new y0_2(window, viewRootCompat);
        }
        systemBarsHelper.O(!darkStatusBar);
        systemBarsHelper.N(!darkNavigationBar);
    }
}
