/*
 * Holds the arguments of an invoke marked @InvokeArg that stops a recording. RecordingCommandTask
 * compares id with the active recording and passes output to copyAudioTrack as the copy
 * destination. Each getter throws when its field was never set, and each setter rejects null.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class StopArgs {
    public String id;
    public String output;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final String getOutput() {
        String str = this.output;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("output");
        throw null;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }

    public final void setOutput(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.output = str;
    }
}
