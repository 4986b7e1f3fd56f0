package app.ui;

/** A system bar's colour: a in light mode, b in dark mode. */
public final class F_2 {
    public final int a;
    public final int b;

    public F_2(int a, int b) {
        this.a = a;
        this.b = b;
    }
}
