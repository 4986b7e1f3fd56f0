package app.tauri.native_speech;

/** A session callback posted on the plugin's handler: 0 starts the next pass, 1 finishes a stop that got no final result, 2 stops at the listening limit. */
public final class NativeSpeechSessionTask implements Runnable {
    public final NativeSpeechPlugin plugin;
    public final SpeechSession session;
    public final int kind;

    public NativeSpeechSessionTask(NativeSpeechPlugin plugin, SpeechSession session, int kind) {
        this.plugin = plugin;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> plugin.listenOnMain(session);
            case 1 -> plugin.finishSession(session);
            default -> plugin.stopOnMain(session);
        }
    }
}
