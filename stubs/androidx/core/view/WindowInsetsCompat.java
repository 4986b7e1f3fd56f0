// Stand-in for androidx.core (Maven puts no AAR on a class path):
// WindowInsetsCompat on the platform WindowInsets, read by type mask.
package androidx.core.view;

import android.view.WindowInsets;
import androidx.core.graphics.Insets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** Whether any of the types is visible. */
    public boolean isVisible(int typeMask) {
        return insets.isVisible(typeMask);
    }

    /** The space that the types take on each side. */
    public Insets getInsets(int typeMask) {
        android.graphics.Insets sides = insets.getInsets(typeMask);
        return Insets.of(sides.left, sides.top, sides.right, sides.bottom);
    }
}
