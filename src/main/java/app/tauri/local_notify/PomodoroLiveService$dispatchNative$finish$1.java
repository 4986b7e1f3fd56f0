/*
 * Completion wrapper built by dispatchNative: invoke() runs the caller's callback and then, in a
 * finally block, releases the settle wake lock even if the callback throws. The isHeld check skips
 * the release when the 10 s timeout has already freed the lock.
 */
package app.tauri.local_notify;

import android.os.PowerManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PomodoroLiveService$dispatchNative$finish$1 extends Lambda<Object> implements Function0<Object> {
    public final Function0 action;
    public final PowerManager.WakeLock wakeLock;

    public PomodoroLiveService$dispatchNative$finish$1(Function0 completionCallback, PowerManager.WakeLock wakeLock) {
        super(0);
        this.action = completionCallback;
        this.wakeLock = wakeLock;
    }

    @Override
    public final Object invoke() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        try {
            this.action.invoke();
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        return Unit.INSTANCE;
    }
}
