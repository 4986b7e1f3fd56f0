package L;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Reads platform window insets by type mask (8 the keyboard, 135 the system bars and cutout). */
public final class v0_2 {
    public final WindowInsets insets;

    public v0_2(WindowInsets insets) {
        this.insets = insets;
    }

    /** Whether any of the types is visible. */
    public boolean o(int typeMask) {
        return insets.isVisible(typeMask);
    }

    /** The space that the types take on each side. */
    public D.d_2 f(int typeMask) {
        Insets sides = insets.getInsets(typeMask);
        return new D.d_2(sides.left, sides.top, sides.right, sides.bottom);
    }
}
