package app.tauri.local_notify;

public final class R {
    public static final class drawable {}
}
