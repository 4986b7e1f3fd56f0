package F1;

/** Base of a compiled Kotlin lambda, with its number of parameters. */
public abstract class f_2 extends kotlin.jvm.internal.Lambda<Object> {
    public f_2(int arity) {
        super(arity);
    }
}
