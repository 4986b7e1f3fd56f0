/*
 * Wraps a broadcast's PendingResult as a no-argument Kotlin function, so settle code can end the
 * async broadcast just by invoking it; a null result makes invoke do nothing.
 */
package app.tauri.local_notify;

import android.content.BroadcastReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PendingResultCompletion extends Lambda<Unit> implements Function0<Unit> {
  public final BroadcastReceiver.PendingResult pendingResult;

  public PendingResultCompletion(BroadcastReceiver.PendingResult pendingResult) {
    super(0);
    this.pendingResult = pendingResult;
  }

  @Override
  public final Unit invoke() {
    BroadcastReceiver.PendingResult pending = pendingResult;
    if (pending != null) pending.finish();
    return Unit.INSTANCE;
  }
}
