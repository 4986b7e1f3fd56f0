/*
 * Ignores the supplied colors and sets both bars to 0, which is fully transparent, then applies
 * Api29Calls.disableStatusBarContrast and disableNavigationBarContrast to the window. Both
 * appearance flags are still set from the inverted dark flags through the API-specific helper.
 * adjustCutout is inherited from CutoutSystemBarsStyle.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import compat.Api29Calls;

public class TransparentSystemBarsStyle extends CutoutSystemBarsStyle {
    @Override
    public void setUp(SystemBarColor statusBarStyle, SystemBarColor navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        SystemBarsAppearance systemBarsHelper;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        Api29Calls.disableStatusBarContrast(window);
        Api29Calls.disableNavigationBarContrast(window);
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
}
