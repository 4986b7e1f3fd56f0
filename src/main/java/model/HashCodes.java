package model;

/** Hash code steps of generated data classes. */
public final class HashCodes {
    private HashCodes() {
    }

    /** Adds the value's hash to the running hash and multiplies by the factor. */
    public static int step(Object value, int hash, int factor) {
        return (hash + (value == null ? 0 : value.hashCode())) * factor;
    }
}
