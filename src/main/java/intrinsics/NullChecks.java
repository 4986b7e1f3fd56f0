package intrinsics;

/** The parameter null check that the compiled Kotlin code calls; F1.e_2 holds it. */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNullParameter(String name, Object value) {
        F1.e_2.e(name, value);
    }
}
