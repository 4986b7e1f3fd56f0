package u1;

/** The Unit value. */
public final class e_2 {
    public static final kotlin.Unit c = kotlin.Unit.INSTANCE;

    private e_2() {
    }
}
