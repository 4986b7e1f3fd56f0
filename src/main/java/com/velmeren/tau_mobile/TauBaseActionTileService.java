package com.velmeren.tau_mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public abstract class TauBaseActionTileService extends TileService {

    public static final int NO_ID = 0;

    public final String uri;
    public final int actionId;

    public TauBaseActionTileService(int actionId, String uri) {
        this.uri = uri;
        this.actionId = actionId;
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        final Tile tile = getQsTile();
        // getQsTile can return null, and then there is nothing to update.
        if (tile == null) return;
        tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        if (isLocked()) {
            // unlockAndRun asks the user to unlock first and runs the given runnable afterwards.
            unlockAndRun(new TileActionRunnable(2, this));
        } else {
            // From API 34 the PendingIntent overload of startActivityAndCollapse is used, built
            // from actionId and uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(TauWidgetStore.createOpenPendingIntent(actionId, this, uri));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service. CLEAR_TOP with
                // SINGLE_TOP hands the link to an existing MainActivity instead of stacking
                // another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityAndCollapse(intent);
            }
        }
    }
}
