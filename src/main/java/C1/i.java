package C1;

/** A text (b) to split into the ranges between the matches that c finds; M1.b_2 walks it. */
public final class i {
    public final CharSequence b;
    public final M1.i c;

    public i(CharSequence b, M1.i c) {
        this.b = b;
        this.c = c;
    }
}
