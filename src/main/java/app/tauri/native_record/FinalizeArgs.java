package app.tauri.native_record;

import F1.e_2;

import app.tauri.annotation.InvokeArg;

/**
 * Command arguments read from the invoke payload. Neither field has a default, so reading one that
 * was never set throws instead of returning null.
 */
@InvokeArg
public final class FinalizeArgs {
    public String input;
    public String output;

    public final String getInput() {
        String str = this.input;
        if (str != null) {
            return str;
        }
        e_2.g("input");
        throw null;
    }

    public final String getOutput() {
        String str = this.output;
        if (str != null) {
            return str;
        }
        e_2.g("output");
        throw null;
    }

    public final void setInput(String str) {
        e_2.e("<set-?>", str);
        this.input = str;
    }

    public final void setOutput(String str) {
        e_2.e("<set-?>", str);
        this.output = str;
    }
}
