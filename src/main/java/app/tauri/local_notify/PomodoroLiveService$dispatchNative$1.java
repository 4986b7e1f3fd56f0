/*
 * Shared do-nothing callback; dispatchNative swaps it in for the caller's callback when bit 4 of
 * defaults is set.
 */
package app.tauri.local_notify;

import E1.a_2;

import F1.f_2;

final class PomodoroLiveService$dispatchNative$1 extends f_2 implements a_2 {
    public static final PomodoroLiveService$dispatchNative$1 noOpAction = new PomodoroLiveService$dispatchNative$1(0);

    public PomodoroLiveService$dispatchNative$1(int i) {
        super(i);
    }

    @Override
    public final Object a() {
        return u1.e_2.c;
    }
}
