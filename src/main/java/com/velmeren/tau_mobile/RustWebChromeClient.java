/*
 * The WebView's chrome client: answers the page's alert, confirm and prompt calls with native
 * dialogs whose buttons and cancel settle the JsResult through the JsDialog* listeners.
 */
package com.velmeren.tau_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.activity.result.ActivityResult;

/**
 * Every handler below shows its dialog and returns true, which tells the WebView the page's call
 * is handled here and waits for the JsResult to be settled.
 */
public class RustWebChromeClient extends WebChromeClient {
    public final Activity activity;
    /** Told by PermissionAndInsetsCallback whether requested permissions were granted, when set. */
    public PermissionListener permissionListener;
    /** Told by PermissionAndInsetsCallback the result of a started activity, when set. */
    public ActivityResultListener activityResultListener;

    public interface PermissionListener {
        void onPermissionResult(boolean granted);
    }

    public interface ActivityResultListener {
        void onActivityResult(ActivityResult result);
    }

    public RustWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The cancel listener is needed besides OK: backing out of the dialog must still settle
        // the result, or the page's alert would stay blocked.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 0))
                .setOnCancelListener(new JsDialogCancelListener(result, 0))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Each exit path gets its own listener, with the kind number telling apart the positive
        // button, the negative button and a back-out.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsDialogClickListener(result, 1))
                .setNegativeButton(android.R.string.cancel, new JsDialogClickListener(result, 2))
                .setOnCancelListener(new JsDialogCancelListener(result, 1))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The EditText is built before the dialog so the confirm listener can read what the user
        // typed when OK is pressed; it starts with the page's default value.
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        // OK goes to JsPromptConfirmListener with the input field rather than to a plain click
        // kind, as the prompt's result needs the entered text.
        new AlertDialog.Builder(activity).setMessage(message).setView(input)
                .setPositiveButton(android.R.string.ok, new JsPromptConfirmListener(input, result))
                .setNegativeButton(android.R.string.cancel, new JsDialogClickListener(result, 3))
                .setOnCancelListener(new JsDialogCancelListener(result, 2))
                .show();
        return true;
    }
}
