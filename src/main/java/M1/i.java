package M1;

/** Finds the next match in a text from an index: its start and length as a kotlin.Pair, or null. */
public interface i {
    Object c(CharSequence text, int from);
}
