package d;

import android.content.Intent;
import java.util.function.BiFunction;

/** A registered request: its callback (a) and how its result is read from the result code and data (b). */
public final class d_2 {
    public final b_2 a;
    public final BiFunction<Integer, Intent, Object> b;

    public d_2(b_2 a, BiFunction<Integer, Intent, Object> b) {
        this.a = a;
        this.b = b;
    }
}
