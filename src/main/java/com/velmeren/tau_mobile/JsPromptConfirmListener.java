/*
 * Handles the confirm button of a JavaScript prompt. It dismisses the dialog, trims the text typed
 * into the EditText, and confirms the JsPromptResult with that text, so the page's prompt call
 * returns it.
 */
package com.velmeren.tau_mobile;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import kotlin.jvm.internal.Intrinsics;

public final class JsPromptConfirmListener implements DialogInterface.OnClickListener {
    public final EditText editText;

    public final JsPromptResult promptResult;

    public JsPromptConfirmListener(EditText editText, JsPromptResult promptResult) {
        this.editText = editText;
        this.promptResult = promptResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.dismiss();
        String value = this.editText.getText().toString();
        // Trim characters up to and including the space from both ends
        int end = value.length() - 1;
        int start = 0;
        boolean startFound = false;
        // start first moves right past leading characters at or below the space, then end moves
        // left past trailing ones. For "  hi " this gives start 2 and end 3, so the substring is
        // hi. All-blank or empty input leaves start past end and yields an empty string.
        while (start <= end) {
            char c = value.charAt(!startFound ? start : end);
            boolean isSpace = c < ' ' || c == ' ';
            if (!startFound) {
                if (!isSpace) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isSpace) {
                break;
            }
            end--;
        }
        String js = value.subSequence(start, end + 1).toString();
        this.promptResult.confirm(js);
    }
}
