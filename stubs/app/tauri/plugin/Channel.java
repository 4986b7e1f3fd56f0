// Stand-in for the Tauri mobile runtime (app.tauri.plugin): a channel back to the web side.
package app.tauri.plugin;

import java.util.function.Consumer;

public class Channel {
    public final String id;
    private final Consumer<JSObject> receiver;

    public Channel(String id, Consumer<JSObject> receiver) {
        this.id = id;
        this.receiver = receiver;
    }

    public void send(JSObject data) {
        receiver.accept(data);
    }
}
