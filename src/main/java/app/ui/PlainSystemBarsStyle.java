/*
 * Sets the status bar color from the dark or light variant, but the navigation bar color is always
 * navigationBarStyle.darkColor whatever darkNavigationBar says. It then picks a system-bar helper
 * by API level (InsetsControllerAppearance from 30, DecorFlagsAppearance26 from 26,
 * DecorFlagsAppearance below) and updates only the status bar appearance flag.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;

public final class PlainSystemBarsStyle extends EdgeToEdgeStyle {
    @Override
    public void setUp(SystemBarColor statusBarStyle, SystemBarColor navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        SystemBarsAppearance systemBarsHelper;


        WindowCompat.setDecorFitsSystemWindows(window, false);

        window.setStatusBarColor(darkStatusBar ? statusBarStyle.darkColor : statusBarStyle.lightColor);
        window.setNavigationBarColor(navigationBarStyle.darkColor);
        SystemBarsView viewRootCompat = new SystemBarsView(view);
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            InsetsControllerAppearance apiR30SystemBars = new InsetsControllerAppearance(window.getInsetsController(), viewRootCompat);
            apiR30SystemBars.window = window;
            systemBarsHelper = apiR30SystemBars;
        } else {
            systemBarsHelper = i >= 26 ? new DecorFlagsAppearance26(window, viewRootCompat) : new DecorFlagsAppearance(window, viewRootCompat);
        }
        // The helper gets the inverse of darkStatusBar; the navigation bar appearance is left
        // untouched in this variant.
        systemBarsHelper.setLightStatusBars(!darkStatusBar);
    }

    public PlainSystemBarsStyle() {
        super(0);
    }
}
