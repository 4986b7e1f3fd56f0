package u1;

/** A pair of values. */
public final class b_2 {
    public final Object i;
    public final Object j;

    public b_2(Object first, Object second) {
        this.i = first;
        this.j = second;
    }
}
