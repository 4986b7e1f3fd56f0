package app.tauri.native_record;

import F1.e_2;

import app.tauri.annotation.InvokeArg;
import app.tauri.plugin.Channel;

/**
 * Arguments for starting a recording. All four getters throw when their field was never set, so a
 * payload missing one fails at first read instead of passing a null onward.
 */
@InvokeArg
public final class StartArgs {
    public String id;
    public Channel onEvent;
    public String path;
    public String title;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        e_2.g("id");
        throw null;
    }

    public final Channel getOnEvent() {
        Channel channel = this.onEvent;
        if (channel != null) {
            return channel;
        }
        e_2.g("onEvent");
        throw null;
    }

    public final String getPath() {
        String str = this.path;
        if (str != null) {
            return str;
        }
        e_2.g("path");
        throw null;
    }

    public final String getTitle() {
        String str = this.title;
        if (str != null) {
            return str;
        }
        e_2.g("title");
        throw null;
    }

    public final void setId(String str) {
        e_2.e("<set-?>", str);
        this.id = str;
    }

    public final void setOnEvent(Channel channel) {
        e_2.e("<set-?>", channel);
        this.onEvent = channel;
    }

    public final void setPath(String str) {
        e_2.e("<set-?>", str);
        this.path = str;
    }

    public final void setTitle(String str) {
        e_2.e("<set-?>", str);
        this.title = str;
    }
}
