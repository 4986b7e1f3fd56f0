package B;

import android.content.Context;

/** Colour lookup. */
public final class c_2 {
    private c_2() {
    }

    public static int a(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
