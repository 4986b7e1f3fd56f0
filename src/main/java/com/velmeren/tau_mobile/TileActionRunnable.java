/*
 * Bundles three unrelated deferred actions chosen by an action code, with target cast to a
 * different type in each case. Code 0 takes a MainActivity and prunes the incoming-share folder in
 * its cache directory. Code 1 takes a root View and passes it to ViewCompat.requestApplyInsets. Any
 * other code takes a TauBaseActionTileService, opens MainActivity at the service's URI and
 * collapses the quick-settings panel.
 */
package com.velmeren.tau_mobile;

import androidx.core.view.ViewCompat;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class TileActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    /**
     * target must match the action code, or the cast in run throws ClassCastException.
     */
    public TileActionRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                MainActivity mainActivity = (MainActivity)obj;
                MainActivity.pruneIncomingShares(new File(mainActivity.getCacheDir(), "incoming-share"));
                return;
            case 1:
                View view = (View)obj;
                Intrinsics.checkNotNullParameter(view, "$rootView");
                ViewCompat.requestApplyInsets(view);
                return;
            default:
                TauBaseActionTileService service = (TauBaseActionTileService)obj;
                String uri = service.uri;
                // Android 14+ only accepts a PendingIntent here
                if (Build.VERSION.SDK_INT >= 34) {
                    // actionId doubles as the request code, which keeps tiles with different
                    // action ids from sharing one PendingIntent.
                    PendingIntent pendingIntent = TauWidgetStore.createOpenPendingIntent(service.actionId, service, uri);
                    service.startActivityAndCollapse(pendingIntent);
                } else {
                    Intrinsics.checkNotNullParameter(uri, "uri");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri), service, MainActivity.class);
                    // Older releases take the Intent directly; these flags are the same ones
                    // createOpenPendingIntent sets, so both paths open the activity the same way.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    service.startActivityAndCollapse(intent);
                }

                return;
        }
    }
}
