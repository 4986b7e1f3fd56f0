/*
 * Runnable that carries out one native recording command for an Invoke on NativeRecordPlugin,
 * chosen by kind. Stop, discard, resume and pause parse the session id and act only when it
 * matches the id of the active recording's args. A mismatch, or no recording at all, ends in a
 * rejection, except for discard, which always resolves. Start enforces a single recording at a
 * time and routes through a microphone permission request when the permission is missing. The
 * permission-result kind then completes the start that was parked in pendingInvoke.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.plugin.Invoke;

public final class RecordingCommandTask implements Runnable {
    public final int kind;
    public final Invoke invoke;
    public final NativeRecordPlugin plugin;

    public RecordingCommandTask(Invoke invoke, NativeRecordPlugin nativeRecordPlugin, int kind) {
        this.kind = kind;
        this.invoke = invoke;
        this.plugin = nativeRecordPlugin;
    }

    public final void run() {
        // 0 stop, 1 discard, 2 resume, 3 start, 4 pause, else permission result
        switch (this.kind) {
            case 0:
                Invoke invoke = this.invoke;
                StopArgs args = invoke.parseArgs(StopArgs.class);
                NativeRecordPlugin nativeRecordPlugin = this.plugin;
                Recording recording = nativeRecordPlugin.recording;
                // The id must match the active recording, so a stop meant for an earlier session
                // cannot end the current one.
                if (recording != null && Intrinsics.areEqual(recording.args.getId(), args.getId())) {
                    // The recording is released before the copy begins. The copy from the
                    // recording's path to args.output then runs on a new thread, and the invoke is
                    // handed to copyAudioTrack for its answer.
                    nativeRecordPlugin.release(recording);
                    new Thread(() -> nativeRecordPlugin.copyAudioTrack(recording.args.path, args.output, invoke)).start();
                } else {
                    invoke.reject("录音已结束");
                }
                return;
            case 1:
                Invoke invoke2 = this.invoke;
                Intrinsics.checkNotNullParameter(invoke2, "$invoke");
                NativeRecordPlugin this$0 = this.plugin;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SessionArgs args2 = invoke2.parseArgs(SessionArgs.class);
                Recording recording2 = this$0.recording;
                // With no matching recording nothing is released, yet the call still resolves, so
                // discarding an ended session succeeds.
                if (recording2 != null && Intrinsics.areEqual(recording2.args.getId(), args2.getId())) {
                    this$0.release(recording2);
                }
                invoke2.resolve();
                return;
            case 2:
                Invoke invoke3 = this.invoke;
                SessionArgs args3 = invoke3.parseArgs(SessionArgs.class);
                NativeRecordPlugin nativeRecordPlugin2 = this.plugin;
                Recording recording3 = nativeRecordPlugin2.recording;
                // When no recording exists, null is compared with the requested id, so the call is
                // rejected.
                if (!Intrinsics.areEqual(recording3 != null ? recording3.args.getId() : null, args3.getId())) {
                    invoke3.reject("录音已结束");
                    return;
                } else if (nativeRecordPlugin2.resumeRecording()) {
                    invoke3.resolve();
                    return;
                } else {
                    invoke3.reject("无法继续录音，麦克风可能正被其他应用占用");
                    return;
                }
            case 3:
                NativeRecordPlugin nativeRecordPlugin3 = this.plugin;
                Recording recording4 = nativeRecordPlugin3.recording;
                Invoke invoke4 = this.invoke;
                // A parked pendingInvoke counts as busy too, so a second start cannot slip in
                // while the first waits for permission.
                if (recording4 != null || nativeRecordPlugin3.pendingInvoke != null) {
                    invoke4.reject("已有录音正在进行");
                } else if (nativeRecordPlugin3.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    // The invoke is parked before the request so the permission callback can tell
                    // which start it belongs to.
                    nativeRecordPlugin3.pendingInvoke = invoke4;
                    nativeRecordPlugin3.requestPermissionForAliases(new String[]{"microphone"}, invoke4, "microphonePermissionResult");
                } else {
                    nativeRecordPlugin3.beginRecording(invoke4);
                }
                return;
            case 4:
                Invoke invoke5 = this.invoke;
                SessionArgs args4 = invoke5.parseArgs(SessionArgs.class);
                NativeRecordPlugin nativeRecordPlugin4 = this.plugin;
                Recording recording5 = nativeRecordPlugin4.recording;
                if (!Intrinsics.areEqual(recording5 != null ? recording5.args.getId() : null, args4.getId())) {
                    invoke5.reject("录音已结束");
                    return;
                } else if (nativeRecordPlugin4.pauseRecording("user")) {
                    invoke5.resolve();
                    return;
                } else {
                    invoke5.reject("暂停录音失败");
                    return;
                }
            default:
                NativeRecordPlugin nativeRecordPlugin5 = this.plugin;
                Invoke pending = nativeRecordPlugin5.pendingInvoke;
                Invoke invoke6 = this.invoke;
                // Only the invoke that was parked is handled; any other result is ignored and left
                // unanswered here.
                if (pending == invoke6) {
                    // The parked invoke is cleared before the permission is checked again, so a
                    // denial also frees the plugin for a later start.
                    nativeRecordPlugin5.pendingInvoke = null;
                    if (nativeRecordPlugin5.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        invoke6.reject("PERMISSION_DENIED:麦克风权限未授予，请在系统设置中允许 Tau 使用麦克风");
                    } else {
                        nativeRecordPlugin5.beginRecording(invoke6);
                    }
                }
                return;
        }
    }

    /**
     * Same fields as the other constructor with the plugin and invoke arguments swapped; kind
     * still selects the command.
     */
    public RecordingCommandTask(NativeRecordPlugin nativeRecordPlugin, Invoke invoke, int kind) {
        this.kind = kind;
        this.plugin = nativeRecordPlugin;
        this.invoke = invoke;
    }
}
