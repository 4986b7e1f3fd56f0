package app.ui;

/** Hands a result code and its data to a receiver, on whatever thread runs it. */
public final class ResultForwarder {
    public final Receiver receiver;

    public ResultForwarder(Receiver receiver) {
        this.receiver = receiver;
    }

    public interface Receiver {
        void receive(int code, Object data);
    }
}
