/*
 * Asks the platform to dispatch the window insets to a view again.
 */
package L;

import android.view.View;

public final class D_2 {
    public static void c(View view) {
        view.requestApplyInsets();
    }
}
