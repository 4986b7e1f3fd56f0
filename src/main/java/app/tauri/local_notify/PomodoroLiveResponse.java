/*
 * Wraps a reply from the native pomodoro dispatch: a success flag, an optional live snapshot, a
 * list of alarms and an optional error text. Companion.fromJson builds it from a JSONObject and
 * fills defaults for missing or malformed parts. equals and hashCode compare all four fields.
 */
package app.tauri.local_notify;

import kotlin.text.StringsKt;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PomodoroLiveResponse {
    public final boolean ok;
    public final PomodoroLiveSnapshot live;
    /**
     * A raw list of PomodoroLiveAlarm objects. fromJson always supplies one, possibly empty, and
     * equals and hashCode call into it, so it must not be null.
     */
    public final ArrayList alarms;
    public final String error;

    public PomodoroLiveResponse(boolean ok, PomodoroLiveSnapshot live, ArrayList list, String str) {
        this.ok = ok;
        this.live = live;
        this.alarms = list;
        this.error = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PomodoroLiveResponse) {
                PomodoroLiveResponse response = (PomodoroLiveResponse) obj;
                if (this.ok == response.ok) {
                    if (Intrinsics.areEqual(this.live, response.live)) {
                        if (!this.alarms.equals(response.alarms)) {
                            return false;
                        }
                        return Intrinsics.areEqual(this.error, response.error);
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i;
        int hashCode = Boolean.hashCode(this.ok) * 31;
        PomodoroLiveSnapshot snapshot = this.live;
        // A null snapshot contributes 0, and the same rule applies to a null error below.
        int hashCode2 = (this.alarms.hashCode() + ((hashCode + (snapshot == null ? 0 : snapshot.hashCode())) * 31)) * 31;
        String str = this.error;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public final String toString() {
        return "PomodoroLiveResponse(ok=" + this.ok + ", live=" + this.live + ", alarms=" + this.alarms + ", error=" + this.error + ")";
    }

    public static final class Companion {
        public static PomodoroLiveResponse fromJson(JSONObject json) {
            JSONObject optJSONObject = json.optJSONObject("live");
            JSONArray optJSONArray = json.optJSONArray("alarms");
            // The capacity matches the JSON array's length, or 0 when "alarms" is absent, which
            // gives an empty list.
            int length = optJSONArray != null ? optJSONArray.length() : 0;
            ArrayList arrayList = new ArrayList(length);
            if (optJSONArray != null) {
                int length2 = optJSONArray.length();
                for (int i = 0; i < length2; i++) {
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                    // Entries that are not objects are skipped silently, so the list can be
                    // shorter than the JSON array.
                    if (optJSONObject2 != null) {
                        // optString without a default returns an empty string for a missing key,
                        // and ownerId and at fall back to 0.
                        String optString = optJSONObject2.optString("key");
                        String optString2 = optJSONObject2.optString("owner");
                        long optLong = optJSONObject2.optLong("ownerId", 0);
                        long optLong2 = optJSONObject2.optLong("at", 0);
                        // Missing fields default as follows: kind to single-done, round and rounds
                        // to 1, minutes to 0, and waiting to false. For example, {"key":"a"}
                        // yields an alarm with an empty owner, at 0, kind single-done and round 1
                        // of 1.
                        String optString3 = optJSONObject2.optString("kind", "single-done");
                        arrayList.add(new PomodoroLiveAlarm(optString, optString2, optLong, optLong2, optString3, optJSONObject2.optInt("round", 1), optJSONObject2.optInt("rounds", 1), optJSONObject2.optInt("minutes", 0), optJSONObject2.optBoolean("waiting", false)));
                    }
                }
            }
            // An absent error reads as the empty string before the blank check. An absent ok reads
            // as false, so a reply without it is treated as unsuccessful.
            String optString4 = json.optString("error", "");
            // A blank error string means no error.
            return new PomodoroLiveResponse(json.optBoolean("ok", false), optJSONObject != null ? PomodoroLiveSnapshot.Companion.fromJson(optJSONObject) : null, arrayList, StringsKt.isBlank(optString4) ? null : optString4);
        }
    }
}
