package app.tauri.local_notify;

/** 插件资源的 R 类。 */
public final class R {
    public static final class drawable {}
    public static final class layout {}
    public static final class color {}
    public static final class id {}
}
