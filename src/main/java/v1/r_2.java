package v1;

/** Collection sizing. */
public final class r_2 {
    private r_2() {
    }

    /** The initial capacity of a hash set or map that will hold the given number of entries. */
    public static int J(int expectedSize) {
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
