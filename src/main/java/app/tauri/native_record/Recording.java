/*
 * Holds one MediaRecorder with its start arguments and its timing and pause state, which the
 * plugin's runnables read and change.
 */
package app.tauri.native_record;

import android.media.MediaRecorder;
import android.os.SystemClock;

public final class Recording {
    public final StartArgs args;
    public final MediaRecorder recorder;
    public long startedAtMs;
    public long pausedMs;
    public boolean paused;
    public int state;
    public int tick;

    public Recording(StartArgs args, MediaRecorder recorder) {
        this.args = args;
        this.recorder = recorder;
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect elapsed-time
        // arithmetic.
        this.startedAtMs = SystemClock.elapsedRealtime();
    }
}
