/*
 * Sets the status bar color from the dark or light variant, but the navigation bar color is always
 * navigationBarStyle.b whatever darkNavigationBar says. It then picks a system-bar helper by API
 * level (A0_2 from 30, z0_2 from 26, y0_2 below) and updates only the status bar appearance flag.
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

public final class PlainSystemBarsStyle extends h0_2 {
    @Override
    public void B(F_2 statusBarStyle, F_2 navigationBarStyle, Window window, View view, boolean darkStatusBar, boolean darkNavigationBar) {
        Q1.a_2 systemBarsHelper;


        WindowCompat.setDecorFitsSystemWindows(window, false);

        window.setStatusBarColor(darkStatusBar ? statusBarStyle.b : statusBarStyle.a);
        window.setNavigationBarColor(navigationBarStyle.b);
        o1.e_2 viewRootCompat = new o1.e_2(view);
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            A0_2 apiR30SystemBars = new A0_2(window.getInsetsController(), viewRootCompat);
            apiR30SystemBars.m = window;
            systemBarsHelper = apiR30SystemBars;
        } else {
            systemBarsHelper = i >= 26 ? new z0_2(window, viewRootCompat) : new y0_2(window, viewRootCompat);
        }
        // The helper gets the inverse of darkStatusBar; the navigation bar appearance is left
        // untouched in this variant.
        systemBarsHelper.O(!darkStatusBar);
    }

    public PlainSystemBarsStyle() {
        super(0);
    }
}
