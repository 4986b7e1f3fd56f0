package app.tauri.dispatch;

import android.graphics.Typeface;

/** Receives a typeface once it is loaded. */
public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
