package E1;

/** A function without parameters. */
public interface a_2 {
    Object a();
}
