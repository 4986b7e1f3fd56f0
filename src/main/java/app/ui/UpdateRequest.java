package app.ui;

/** A change to apply to the UI, run by an UpdateTask. */
public interface UpdateRequest {
    void apply();
}
