// Stand-in for androidx.core (Maven puts no AAR on a class path): ViewCompat on the platform View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    /** Asks the platform to dispatch the window insets to the view again. */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
