package d;

import android.content.Intent;

/** The result of a started activity: its result code (a) and data (b). */
public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int a, Intent b) {
        this.a = a;
        this.b = b;
    }
}
