package app.tauri.native_speech;

import app.tauri.PermissionState;
import app.tauri.plugin.Invoke;

/**
 * A command run on the plugin's handler: 0 start, 1 cancel, 3 stop, and 2 the microphone
 * permission's result. Start asks for the permission first where it is not granted, keeping the
 * session in pendingSessions until the answer; a new session replaces the current one.
 */
public final class NativeSpeechCommandTask implements Runnable {
    public final Invoke invoke;
    public final NativeSpeechPlugin plugin;
    public final int kind;

    public NativeSpeechCommandTask(Invoke invoke, NativeSpeechPlugin plugin, int kind) {
        this.invoke = invoke;
        this.plugin = plugin;
        this.kind = kind;
    }

    public NativeSpeechCommandTask(NativeSpeechPlugin plugin, Invoke invoke) {
        this(invoke, plugin, 2);
    }

    @Override
    public final void run() {
        SpeechSession current = plugin.session;
        switch (kind) {
            case 0 -> {
                SpeechSession next;
                try {
                    next = new SpeechSession(invoke.parseArgs(StartArgs.class), invoke);
                } catch (Exception e) {
                    invoke.reject(String.valueOf(e.getMessage()));
                    return;
                }
                if (plugin.getPermissionState("microphone") != PermissionState.GRANTED) {
                    plugin.pendingSessions.add(next);
                    plugin.requestPermissionForAlias("microphone", invoke, "microphonePermissionResult");
                } else {
                    begin(next);
                }
            }
            case 1 -> {
                if (current != null) cancel(plugin, current);
                invoke.resolve();
            }
            case 2 -> {
                for (SpeechSession pending : plugin.pendingSessions) {
                    if (pending.startInvoke != invoke) continue;
                    plugin.pendingSessions.remove(pending);
                    if (plugin.getPermissionState("microphone") == PermissionState.GRANTED) begin(pending);
                    else invoke.reject("麦克风权限未授予");
                    return;
                }
            }
            default -> {
                if (current != null) plugin.stopOnMain(current);
                invoke.resolve();
            }
        }
    }

    private void begin(SpeechSession next) {
        if (plugin.session != null) cancel(plugin, plugin.session);
        plugin.session = next;
        plugin.listenOnMain(next);
    }

    /** Ends a session without a final event; a start not yet answered is rejected. */
    public static void cancel(NativeSpeechPlugin plugin, SpeechSession session) {
        plugin.session = null;
        plugin.handler.removeCallbacksAndMessages(session);
        NativeSpeechPlugin.releaseRecognizer(session);
        if (session.startInvoke != null) session.startInvoke.reject("cancelled");
        session.startInvoke = null;
    }
}
