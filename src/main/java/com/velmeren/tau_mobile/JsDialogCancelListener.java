/*
 * Handles a JavaScript dialog that is dismissed without a button, such as by a back press, by
 * dismissing it and cancelling the stored JsResult. All three action codes end in cancel. They
 * differ only in that any code other than 0 or 1 first casts the result to JsPromptResult, so it
 * must hold one then.
 */
package com.velmeren.tau_mobile;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import kotlin.jvm.internal.Intrinsics;

public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
    public final JsResult jsResult;

    public final int action;

    public JsDialogCancelListener(JsResult jsResult, int action) {
        this.action = action;
        this.jsResult = jsResult;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.action) {
            case 0:
                JsResult result = this.jsResult;
                Intrinsics.checkNotNullParameter(result, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                result.cancel();
                return;
            case 1:
                JsResult result2 = this.jsResult;
                Intrinsics.checkNotNullParameter(result2, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                result2.cancel();
                return;
            default:
                JsPromptResult result3 = (JsPromptResult)this.jsResult;
                Intrinsics.checkNotNullParameter(result3, "$result");
                Intrinsics.checkNotNullParameter(dialog, "dialog");
                dialog.dismiss();
                // Cancelling a prompt result returns no value to the page, the same outcome as the
                // prompt's own cancel button.
                result3.cancel();
        }
    }
}
