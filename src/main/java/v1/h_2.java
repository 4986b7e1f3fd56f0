package v1;

import java.util.Arrays;
import java.util.List;

/** List helpers. */
public final class h_2 {
    private h_2() {
    }

    public static List E(Object[] values) {
        return Arrays.asList(values);
    }
}
