package f0;

/** Hands a result code and its data to a receiver (b), on whatever thread runs it. */
public final class a_2 {
    public final Receiver b;

    public a_2(Receiver b) {
        this.b = b;
    }

    public interface Receiver {
        void r(int code, Object data);
    }
}
