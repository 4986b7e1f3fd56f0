/*
 * Holds the arguments of an invoke marked @InvokeArg that names a recording session by id. getId
 * throws when the id was never set, and setId rejects null.
 */
package app.tauri.native_record;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SessionArgs {
    public String id;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("id");
        throw null;
    }

    public final void setId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.id = str;
    }
}
