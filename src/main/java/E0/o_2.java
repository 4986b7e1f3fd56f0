package E0;

/** Range helpers. */
public final class o_2 {
    private o_2() {
    }

    /** The value clamped to min..max. */
    public static int e(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
