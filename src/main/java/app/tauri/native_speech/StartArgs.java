package app.tauri.native_speech;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;
import app.tauri.plugin.Channel;

/** Arguments of start: the session id, the recognizer's language (system default when absent) and the event channel. */
@InvokeArg
public final class StartArgs {
    public String id;
    public String language;
    public Channel onEvent;

    public final String getId() {
        if (id == null) Intrinsics.throwUninitializedPropertyAccessException("id");
        return id;
    }

    public final String getLanguage() {
        return language;
    }

    public final Channel getOnEvent() {
        if (onEvent == null) Intrinsics.throwUninitializedPropertyAccessException("onEvent");
        return onEvent;
    }
}
