/*
 * Carries out one plugin command for one Invoke. The commands are stop, discard, resume, start,
 * pause, and finishing a microphone permission request. Session commands first compare the
 * plugin's current recording id with the id in the parsed args, so a stale id is turned away.
 * Start and the permission follow-up share plugin.pendingInvoke: start stores the invoke while
 * asking for permission, and the follow-up acts only for that same invoke.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.plugin.Invoke;

// Runs one plugin command against its invoke; kind selects which one.
public final class InvokeRunnable implements Runnable {
    /**
     * Values: 0 stop, 1 discard, 2 resume, 3 start, 4 pause; any other value finishes a permission
     * request.
     */
    public final int kind;
    public final NativeRecordPlugin plugin;
    public final Invoke invoke;

    public InvokeRunnable(NativeRecordPlugin plugin, Invoke invoke, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Invoke invoke = this.invoke;
                StopArgs stopArgs = invoke.parseArgs(StopArgs.class);
                NativeRecordPlugin plugin = this.plugin;
                Recording recording = plugin.recording;
                // A missing recording or a different id means the session already ended, so the
                // call is rejected.
                if (recording != null && Intrinsics.areEqual(recording.args.getId(), stopArgs.getId())) {
                    // The recording is released on this thread. Copying its file from args.path to
                    // stopArgs.output runs on a new thread that is handed invoke, so this branch
                    // neither resolves nor rejects.
                    plugin.release(recording);
                    new Thread(() -> plugin.copyAudioTrack(recording.args.path, stopArgs.output, invoke)).start();
                } else {
                    invoke.reject("录音已结束");
                }
                return;
            case 1:
                Invoke invoke2 = this.invoke;
                Intrinsics.checkNotNullParameter(invoke2, "$invoke");
                NativeRecordPlugin plugin2 = this.plugin;
                Intrinsics.checkNotNullParameter(plugin2, "this$0");
                SessionArgs sessionArgs = invoke2.parseArgs(SessionArgs.class);
                Recording recording2 = plugin2.recording;
                if (recording2 != null && Intrinsics.areEqual(recording2.args.getId(), sessionArgs.getId())) {
                    plugin2.release(recording2);
                }
                // This resolves even when nothing matched, so discarding an ended or unknown
                // session still succeeds.
                invoke2.resolve();
                return;
            case 2:
                Invoke invoke3 = this.invoke;
                SessionArgs sessionArgs2 = invoke3.parseArgs(SessionArgs.class);
                NativeRecordPlugin plugin3 = this.plugin;
                Recording recording3 = plugin3.recording;
                // A missing recording compares as null, so any non-null id is rejected as ended.
                if (!Intrinsics.areEqual(recording3 != null ? recording3.args.getId() : null, sessionArgs2.getId())) {
                    invoke3.reject("录音已结束");
                } else if (plugin3.resumeRecording()) {
                    invoke3.resolve();
                } else {
                    invoke3.reject("无法继续录音，麦克风可能正被其他应用占用");
                }
                return;
            case 3:
                NativeRecordPlugin plugin4 = this.plugin;
                Recording recording4 = plugin4.recording;
                Invoke invoke4 = this.invoke;
                // Only one recording or pending permission request is allowed; a second start is
                // rejected while either is set.
                if (recording4 != null || plugin4.pendingInvoke != null) {
                    invoke4.reject("已有录音正在进行");
                } else if (plugin4.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    // The invoke is stored before the request so the follow-up can match it by
                    // identity, and so another start is refused in the meantime.
                    plugin4.pendingInvoke = invoke4;
                    plugin4.requestPermissionForAliases(new String[]{"microphone"}, invoke4, "microphonePermissionResult");
                } else {
                    plugin4.beginRecording(invoke4);
                }
                return;
            case 4:
                Invoke invoke5 = this.invoke;
                SessionArgs sessionArgs3 = invoke5.parseArgs(SessionArgs.class);
                NativeRecordPlugin plugin5 = this.plugin;
                Recording recording5 = plugin5.recording;
                if (!Intrinsics.areEqual(recording5 != null ? recording5.args.getId() : null, sessionArgs3.getId())) {
                    invoke5.reject("录音已结束");
                } else if (plugin5.pauseRecording("user")) {
                    invoke5.resolve();
                } else {
                    invoke5.reject("暂停录音失败");
                }
                return;
            default:
                NativeRecordPlugin plugin6 = this.plugin;
                Invoke invoke6 = plugin6.pendingInvoke;
                Invoke invoke7 = this.invoke;
                // This is a reference comparison: a result for an invoke that is no longer pending
                // is ignored and left unanswered.
                if (invoke6 == invoke7) {
                    plugin6.pendingInvoke = null;
                    // Permission is checked again here. Denial is rejected with a
                    // PERMISSION_DENIED: prefix.
                    if (plugin6.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                        invoke7.reject("PERMISSION_DENIED:麦克风权限未授予，请在系统设置中允许 Tau 使用麦克风");
                    } else {
                        plugin6.beginRecording(invoke7);
                    }
                }
                return;
        }
    }

    /**
     * Sets the same fields as the first constructor; only the parameter order differs.
     */
    public InvokeRunnable(Invoke invoke, NativeRecordPlugin plugin, int kind) {
        this.kind = kind;
        this.invoke = invoke;
        this.plugin = plugin;
    }
}
