package app.tauri.native_speech;

/** The activity's end (0) cancels the session and the ones waiting for the permission; a pause (1) stops the session with its text. */
public final class NativeSpeechLifecycleTask implements Runnable {
    public final NativeSpeechPlugin plugin;
    public final int kind;

    public NativeSpeechLifecycleTask(NativeSpeechPlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SpeechSession session = plugin.session;
        if (kind == 1) {
            if (session != null) plugin.stopOnMain(session);
            return;
        }
        plugin.pendingSessions.clear();
        if (session != null) NativeSpeechCommandTask.cancel(plugin, session);
    }
}
