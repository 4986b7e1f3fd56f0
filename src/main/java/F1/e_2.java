package F1;

/** Null and equality checks that the compiled Kotlin code calls. */
public final class e_2 {
    private e_2() {
    }

    /** Whether both values are equal, null included. */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Fails when a value that must be present is null. */
    public static void b(Object value) {
        if (value == null) throw new NullPointerException();
    }

    /** Fails when an expression's value is null. */
    public static void d(String expression, Object value) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    /** Fails when a parameter is null. */
    public static void e(String name, Object value) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    /** Fails on reading a late-initialised property before it was set. */
    public static void g(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
