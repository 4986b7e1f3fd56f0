package collections;

import java.util.ArrayList;
import java.util.List;

/** List copies. */
public final class ListConversions {
    private ListConversions() {
    }

    /** A copy of the list that later changes to it do not reach. */
    public static <T> List<T> toList(List<T> list) {
        return new ArrayList<>(list);
    }
}
