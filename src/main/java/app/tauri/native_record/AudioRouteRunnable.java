/*
 * Wraps a pause or resume of the plugin's current recording in a Runnable. It reads
 * plugin.recording only when run, not when built. The tag passed to pauseRecording, "user" or
 * "route", records the cause.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

// Kind 0 toggles pause/resume; any other kind pauses because the audio route changed.
public final class AudioRouteRunnable implements Runnable {
    public final int kind;
    public final NativeRecordPlugin plugin;

    public AudioRouteRunnable(NativeRecordPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        int i = kind;
        NativeRecordPlugin plugin = this.plugin;
        switch (i) {
            case 0:
                Recording recording = plugin.recording;
                // With no recording, kind 0 does nothing. The default branch has no such check and
                // calls pauseRecording regardless.
                if (recording != null) {
                    // The paused flag picks the action, so running this twice resumes a paused
                    // recording and then pauses it again.
                    if (recording.paused) {
                        plugin.resumeRecording();
                    } else {
                        plugin.pauseRecording("user");
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                plugin.pauseRecording("route");
                return;
        }
    }
}
