package v1;

import java.util.Collections;
import java.util.List;

/** The shared empty list. */
public final class o_2 {
    @SuppressWarnings("rawtypes")
    public static final List i = Collections.emptyList();

    private o_2() {
    }
}
