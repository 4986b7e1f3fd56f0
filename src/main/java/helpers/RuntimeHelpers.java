package helpers;

import java.util.Collections;
import java.util.List;

/** Small collection helpers. */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    /** A read-only list of one element. */
    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }
}
