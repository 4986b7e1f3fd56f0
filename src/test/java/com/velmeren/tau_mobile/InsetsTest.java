package com.velmeren.tau_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsetsTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private String apply(int keyboard, int top, int bottom) {
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard))
                .setVisible(WindowInsets.Type.ime(), keyboard > 0)
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, top, 0, bottom))
                .build();
        activity.findViewById(android.R.id.content).dispatchApplyWindowInsets(insets);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void barsAndKeyboardReachThePageOnlyWhenTheyChange() {
        String script = apply(0, 96, 48);
        assertTrue(script, script.contains("'--native-safe-top', Math.round(96 / dpr)"));
        assertTrue(script, script.contains("'--native-safe-bottom', Math.round(48 / dpr)"));
        assertEquals("96:48", activity.lastSafeAreaInsets);

        script = apply(900, 96, 48);
        assertTrue(script, script.contains("window.__TAU_NATIVE_KB_HEIGHT_RAW = 900;"));
        assertEquals(900, activity.insetsState.getFirst());
    }

    @Test
    public void theWebViewStaysAtItsOrigin() {
        View webView = activity.webView;
        webView.scrollTo(0, 40);
        assertEquals(0, webView.getScrollY());
    }
}
