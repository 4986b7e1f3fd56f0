/*
 * Holds the arguments of an invoke marked @InvokeArg that starts a recording: a session id, a
 * Channel for events, a file path and a notification title. Each getter throws an
 * uninitialized-property error when the invoke payload left its field unset, so a missing argument
 * is only noticed when the field is first read. Each setter rejects null.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;
import app.tauri.plugin.Channel;

@InvokeArg
public final class StartArgs {
    public String id;
    /**
     * Channel through which recording events are expected to be sent back to the caller.
     */
    public Channel onEvent;
    /**
     * Path given for the recording file.
     */
    public String path;
    public String title;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final Channel getOnEvent() {
        Channel channel = this.onEvent;
        if (channel != null) {
            return channel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onEvent");
        throw null;
    }

    public final String getPath() {
        String str = this.path;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("path");
        throw null;
    }

    public final String getTitle() {
        String str = this.title;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("title");
        throw null;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }

    public final void setOnEvent(Channel channel) {
        Intrinsics.checkNotNullParameter(channel, "<set-?>");
        this.onEvent = channel;
    }

    public final void setPath(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.path = str;
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.title = str;
    }
}
