/*
 * Runnable that changes the pause state of NativeRecordPlugin's recording without an Invoke. Kind
 * 0 flips between paused and recording, and does nothing when no recording exists. Any other kind
 * pauses with the reason "route" instead of "user", so pauseRecording can tell a route-driven
 * pause from one the user asked for.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

public final class RecordingRouteTask implements Runnable {
    public final int kind;
    public final NativeRecordPlugin plugin;

    public RecordingRouteTask(NativeRecordPlugin nativeRecordPlugin, int kind) {
        this.kind = kind;
        this.plugin = nativeRecordPlugin;
    }

    public final void run() {
        int kind = this.kind;
        NativeRecordPlugin nativeRecordPlugin = this.plugin;
        switch (kind) {
            case 0:
                // Toggle between paused and recording
                Recording recording = nativeRecordPlugin.recording;
                if (recording != null) {
                    if (recording.paused) {
                        nativeRecordPlugin.resumeRecording();
                    } else {
                        nativeRecordPlugin.pauseRecording("user");
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(nativeRecordPlugin, "this$0");
                // Called without checking that a recording exists.
                nativeRecordPlugin.pauseRecording("route");
                return;
        }
    }
}
