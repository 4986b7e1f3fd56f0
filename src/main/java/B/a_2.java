package B;

/** Hash code steps of generated data classes. */
public final class a_2 {
    private a_2() {
    }

    /** Adds the value's hash to the running hash and multiplies by the factor. */
    public static int f(Object value, int hash, int factor) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }
}
