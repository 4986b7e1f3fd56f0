package compat;

import android.content.Intent;
import android.net.Uri;
import java.util.ArrayList;

/** The typed extra lookups of API 33 for a share's streams. */
public final class IntentCompatApi33 {
    private IntentCompatApi33() {
    }

    public static Uri getStreamUri(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    public static ArrayList<Uri> getStreamUris(Intent intent) {
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
