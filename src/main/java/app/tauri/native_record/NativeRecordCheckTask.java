/*
 * Runs a recording action for NativeRecordPlugin chosen by op. Op 0 toggles the current recording
 * between paused and running, and does nothing when there is none. Any other op pauses with the
 * reason string "route" instead of the "user" reason the toggle uses.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

public final class NativeRecordCheckTask implements Runnable {
    public final int op;
    public final NativeRecordPlugin plugin;

    public NativeRecordCheckTask(NativeRecordPlugin plugin, int op) {
        this.op = op;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.op) {
            case 0: {
                NativeRecordPlugin plugin = this.plugin;
                Recording current = plugin.recording;
                if (current != null) {
                    // The paused flag decides the direction, and the boolean results of pause and
                    // resume are ignored.
                    if (!current.paused) {
                        plugin.pauseRecording("user");
                        return;
                    } else {
                        plugin.resumeRecording();
                        return;
                    }
                } else {
                    return;
                }
            }
            default: {
                NativeRecordPlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                plugin.pauseRecording("route");
                return;
            }
        }
    }
}
