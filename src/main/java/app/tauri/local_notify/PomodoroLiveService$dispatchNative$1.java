/*
 * Shared do-nothing callback; dispatchNative swaps it in for the caller's callback when bit 4 of
 * defaults is set.
 */
package app.tauri.local_notify;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PomodoroLiveService$dispatchNative$1 extends Lambda<Object> implements Function0<Object> {
    public static final PomodoroLiveService$dispatchNative$1 noOpAction = new PomodoroLiveService$dispatchNative$1(0);

    public PomodoroLiveService$dispatchNative$1(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
