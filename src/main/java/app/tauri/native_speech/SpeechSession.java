package app.tauri.native_speech;

import android.speech.SpeechRecognizer;

import app.tauri.plugin.Invoke;

/** One dictation session: its arguments, the start invoke until it is answered, and the text gathered over its passes. */
public final class SpeechSession {
    public final StartArgs args;
    public Invoke startInvoke;
    public SpeechRecognizer recognizer;
    public String text = "";
    public boolean stopping;
    public boolean limitScheduled;
    public int retryCount;
    public long readyAtMs;
    public long listenedMs;

    public SpeechSession(StartArgs args, Invoke startInvoke) {
        this.args = args;
        this.startInvoke = startInvoke;
    }
}
