package o1;

import android.view.View;

/** The view whose window the system-bar helpers act on. */
public final class e_2 {
    public final View view;

    public e_2(View view) {
        this.view = view;
    }
}
