package L;

import android.view.View;

/** Receives the window insets that reach a view and returns the insets to pass on. */
public interface r_2 {
    x0_2 w(View view, x0_2 insets);
}
