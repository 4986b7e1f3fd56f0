package app.ui;

/** Static state of the UI module; dispatch reads initFlag before it queues an update. */
public final class UiModule {
    public static int initFlag;

    private UiModule() {
    }
}
