package F1;

/** A long that a lambda captures and may change. */
public final class h_2 {
    public long i;
}
