/*
 * Holds the arguments of an invoke marked @InvokeArg that carries an input and an output string.
 * Each getter throws an uninitialized-property error if the payload never set its field, rather
 * than returning null. Each setter rejects null.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class FinalizeArgs {
    public String input;
    public String output;

    /**
     * Throws instead of returning null when input was never set.
     */
    public final String getInput() {
        String str = this.input;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("input");
        throw null;
    }

    /**
     * Throws instead of returning null when output was never set.
     */
    public final String getOutput() {
        String str = this.output;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("output");
        throw null;
    }

    public final void setInput(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.input = str;
    }

    public final void setOutput(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.output = str;
    }
}
