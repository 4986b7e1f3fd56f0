/*
 * Executes one microphone-recording command for NativeRecordPlugin, with the branch chosen by op.
 * Op 0 stops, 1 ends capture, 2 resumes, 3 starts, 4 pauses, and any other value handles the
 * microphone permission result. Commands that name a session compare its id with plugin.recording,
 * so a late request for an earlier session cannot affect the current one. Starting waits for the
 * permission grant when needed, and pendingInvoke remembers which invoke asked.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.plugin.Invoke;

public final class NativeRecordCommandTask implements Runnable {
    /**
     * Picks the branch in run. The two constructors differ only in parameter order and set the
     * same fields.
     */
    public final int op;
    public final NativeRecordPlugin plugin;
    public final Invoke invoke;

    public NativeRecordCommandTask(NativeRecordPlugin plugin, Invoke invoke, int op) {
        this.op = op;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    public NativeRecordCommandTask(Invoke invoke, NativeRecordPlugin plugin, int op) {
        this.op = op;
        this.invoke = invoke;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.op) {
            case 0: {
                NativeRecordPlugin plugin = this.plugin;
                Invoke invoke = this.invoke;
                StopArgs args = invoke.parseArgs(StopArgs.class);
                Recording current = plugin.recording;
                if (current != null && Intrinsics.areEqual(current.args.getId(), args.getId())) {
                    // Capture ends synchronously here; the rest of the stop work runs on a
                    // separate thread. A mismatched or missing recording instead passes an
                    // error message to invoke.reject.
                    plugin.release(current);
                    new Thread(() -> plugin.copyAudioTrack(current.args.path, args.output, invoke)).start();
                    return;
                } else {
                    invoke.reject("录音已结束");
                    return;
                }
            }
            case 1: {
                NativeRecordPlugin plugin = this.plugin;
                Intrinsics.checkNotNullParameter(this.invoke, "$invoke");
                Intrinsics.checkNotNullParameter(plugin, "this$0");
                SessionArgs args = this.invoke.parseArgs(SessionArgs.class);
                Recording current = plugin.recording;
                // Unlike stop, a mismatched id is not an error: invoke.resolve is called either way, so
                // repeating this command is harmless.
                if (current != null && Intrinsics.areEqual(current.args.getId(), args.getId())) {
                    plugin.release(current);
                }
                this.invoke.resolve();
                return;
            }
            case 2: {
                NativeRecordPlugin plugin = this.plugin;
                Invoke invoke = this.invoke;
                SessionArgs args = invoke.parseArgs(SessionArgs.class);
                Recording current = plugin.recording;
                // With no recording the left side is null, so any non-null requested id is turned
                // away with an error message.
                if (!Intrinsics.areEqual(current != null ? current.args.getId() : null, args.getId())) {
                    invoke.reject("录音已结束");
                    return;
                } else if (plugin.resumeRecording()) {
                    invoke.resolve();
                    return;
                } else {
                    invoke.reject("无法继续录音，麦克风可能正被其他应用占用");
                    return;
                }
            }
            case 3: {
                NativeRecordPlugin plugin = this.plugin;
                // A pending permission request counts as busy, so a second start cannot be queued
                // behind the same prompt.
                if (plugin.recording != null || plugin.pendingInvoke != null) {
                    this.invoke.reject("已有录音正在进行");
                    return;
                } else if (plugin.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    plugin.pendingInvoke = this.invoke;
                    plugin.requestPermissionForAliases(new String[]{"microphone"}, this.invoke, "microphonePermissionResult");
                    return;
                } else {
                    plugin.beginRecording(this.invoke);
                    return;
                }
            }
            case 4: {
                NativeRecordPlugin plugin = this.plugin;
                Invoke invoke = this.invoke;
                SessionArgs args = invoke.parseArgs(SessionArgs.class);
                Recording current = plugin.recording;
                if (!Intrinsics.areEqual(current != null ? current.args.getId() : null, args.getId())) {
                    invoke.reject("录音已结束");
                    return;
                } else if (plugin.pauseRecording("user")) {
                    invoke.resolve();
                    return;
                } else {
                    invoke.reject("暂停录音失败");
                    return;
                }
            }
            default: {
                NativeRecordPlugin plugin = this.plugin;
                // Only the invoke that started the permission request is handled; any other is
                // ignored. The field is cleared first, so a new start is possible whatever the
                // outcome.
                if (plugin.pendingInvoke == this.invoke) {
                    plugin.pendingInvoke = null;
                    // The permission is checked again with the system rather than read from the
                    // callback.
                    if (plugin.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        this.invoke.reject("PERMISSION_DENIED:麦克风权限未授予，请在系统设置中允许 Tau 使用麦克风");
                        return;
                    } else {
                        plugin.beginRecording(this.invoke);
                        return;
                    }
                }
                return;
            }
        }
    }
}
