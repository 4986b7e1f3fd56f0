/*
 * Completion wrapper built by dispatchNative: a() runs the caller's callback and then, in a
 * finally block, releases the settle wake lock even if the callback throws. The isHeld check skips
 * the release when the 10 s timeout has already freed the lock.
 */
package app.tauri.local_notify;

import android.os.PowerManager;

import E1.a_2;

import F1.f_2;

final class PomodoroLiveService$dispatchNative$finish$1 extends f_2 implements a_2 {
    public final a_2 action;
    public final PowerManager.WakeLock wakeLock;

    public PomodoroLiveService$dispatchNative$finish$1(a_2 completionCallback, PowerManager.WakeLock wakeLock) {
        super(0);
        this.action = completionCallback;
        this.wakeLock = wakeLock;
    }

    @Override
    public final Object a() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        try {
            this.action.a();
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        return u1.e_2.c;
    }
}
