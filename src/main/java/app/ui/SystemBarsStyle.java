/*
 * Like PlainSystemBarsStyle, but the navigation bar color also follows darkNavigationBar. Both
 * appearance flags are set on the API-specific helper, each from the inverse of its dark flag, so
 * status and navigation bars are styled independently.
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

import s0.h0_2;

public class SystemBarsStyle extends h0_2 {
    @Override
    public void B(F_2 statusBarStyle, F_2 navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Q1.a_2 systemBarsHelper;
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(darkStatusBar ? statusBarStyle.b : statusBarStyle.a);
        window.setNavigationBarColor(darkNavigationBar ? navigationBarStyle.b : navigationBarStyle.a);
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

    public SystemBarsStyle() {
        super(0);
    }
}
