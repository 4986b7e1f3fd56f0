package Q1;

/** Sets whether the status bar (O) and the navigation bar (N) draw dark icons for a light background. */
public abstract class a_2 {
    public abstract void O(boolean light);

    public abstract void N(boolean light);
}
