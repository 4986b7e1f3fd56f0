package d;

/** Receives the result of an activity or permission request. */
public interface b_2 {
    void a(Object result);
}
