package app.ui;

import android.view.View;

/** The view whose window the system-bar helpers act on. */
public final class SystemBarsView {
    public final View view;

    public SystemBarsView(View view) {
        this.view = view;
    }
}
