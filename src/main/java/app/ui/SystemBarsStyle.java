/*
 * Like PlainSystemBarsStyle, but the navigation bar color also follows darkNavigationBar. Both
 * appearance flags are set on the API-specific helper, each from the inverse of its dark flag, so
 * status and navigation bars are styled independently.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;

public class SystemBarsStyle extends EdgeToEdgeStyle {
    @Override
    public void setUp(SystemBarColor statusBarStyle, SystemBarColor navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        SystemBarsAppearance systemBarsHelper;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(darkStatusBar ? statusBarStyle.darkColor : statusBarStyle.lightColor);
        window.setNavigationBarColor(darkNavigationBar ? navigationBarStyle.darkColor : navigationBarStyle.lightColor);
        SystemBarsView viewRootCompat = new SystemBarsView(view);
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            InsetsControllerAppearance apiR30SystemBars = new InsetsControllerAppearance(window.getInsetsController(), viewRootCompat);
            apiR30SystemBars.window = window;
            systemBarsHelper = apiR30SystemBars;
        } else {
            systemBarsHelper = i >= 26 ? new DecorFlagsAppearance26(window, viewRootCompat) : new DecorFlagsAppearance(window, viewRootCompat);
        }
        systemBarsHelper.setLightStatusBars(!darkStatusBar);
        systemBarsHelper.setLightNavigationBars(!darkNavigationBar);
    }

    public SystemBarsStyle() {
        super(0);
    }
}
