package com.velmeren.tau_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JsDialogsTest {
    private MainActivity activity;
    private WebChromeClient chrome;
    /** Results confirmed back to the page (Robolectric's JsResult shadow records cancels itself). */
    private final List<JsResult> settled = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    private AlertDialog shown() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(int button) {
        AlertDialog dialog = shown();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertAndConfirmSettleByButtonOrBack() {
        JsResult alert = new JsResult(settled::add);
        assertTrue(chrome.onJsAlert(activity.webView, "", "Saved", alert));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult ok = new JsResult(settled::add);
        chrome.onJsConfirm(activity.webView, "", "Delete?", ok);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.getResult());

        JsResult no = new JsResult(settled::add);
        chrome.onJsConfirm(activity.webView, "", "Delete?", no);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(no).wasCancelled());

        JsResult back = new JsResult(settled::add);
        chrome.onJsConfirm(activity.webView, "", "Delete?", back);
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(back).wasCancelled());
        assertEquals(List.of(alert, ok), settled);
    }

    @Test
    public void promptReturnsTrimmedTextOrNothing() {
        JsPromptResult typed = new JsPromptResult(settled::add);
        chrome.onJsPrompt(activity.webView, "", "Name?", "x", typed);
        ((EditText) shadowOf(shown()).getView()).setText("  Ann \n");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ann", typed.getStringResult());

        JsPromptResult cancelled = new JsPromptResult(settled::add);
        chrome.onJsPrompt(activity.webView, "", "Name?", "x", cancelled);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertEquals(List.of(typed), settled);
    }
}
