/*
 * Handles button clicks on dialogs that answer a page's JavaScript dialog request. Each click
 * dismisses the dialog and then settles the stored JsResult, which the WebView needs before the
 * page's script can resume. Codes 0 and 1 confirm, code 2 cancels, and any other code cancels the
 * result after casting it to JsPromptResult.
 */
package com.velmeren.tau_mobile;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import kotlin.jvm.internal.Intrinsics;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final JsResult jsResult;

    public final int action;

    /**
     * For any code above 2, jsResult must be a JsPromptResult or the cast in onClick throws.
     */
    public JsDialogClickListener(JsResult jsResult, int action) {
        this.action = action;
        this.jsResult = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                JsResult result = this.jsResult;
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                // Each branch settles the result exactly once per click; a result left unsettled
                // would keep the page's dialog call waiting.
                result.confirm();
                return;
            case 1:
                JsResult result2 = this.jsResult;
                Intrinsics.checkNotNullParameter(result2, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                result2.confirm();
                return;
            case 2:
                JsResult result3 = this.jsResult;
                Intrinsics.checkNotNullParameter(result3, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                result3.cancel();
                return;
            default:
                JsPromptResult result4 = (JsPromptResult)this.jsResult;
                Intrinsics.checkNotNullParameter(result4, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                result4.cancel();
        }
    }
}
