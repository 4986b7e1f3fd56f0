// Stand-in for androidx.core (Maven puts no AAR on a class path): receives the window insets
// that reach a view and returns the insets to pass on.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
