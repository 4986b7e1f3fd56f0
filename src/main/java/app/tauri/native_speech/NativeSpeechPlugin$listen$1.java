/*
 * Listens to one pass of a SpeechSession on one SpeechRecognizer. Every pass ends in onResults or
 * onError. A result appends the top hypothesis to the session text and schedules the next pass
 * after 150 ms. Speech-timeout and no-match errors retry a limited number of times. Once the
 * session is stopping, it finishes instead. isCurrent ties each callback to both the plugin's
 * current session and this recognizer, so callbacks from a released recognizer are ignored.
 */
package app.tauri.native_speech;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import app.tauri.plugin.Invoke;

public final class NativeSpeechPlugin$listen$1 implements RecognitionListener {
    public final NativeSpeechPlugin plugin;
    public final SpeechSession session;
    public final SpeechRecognizer recognizer;

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        if (isCurrent()) {
            long readyAt = SystemClock.elapsedRealtime();
            // readyAtMs starts the clock that onResults adds to listenedMs when the pass ends.
            this.session.readyAtMs = readyAt;
            Invoke started = this.session.startInvoke;
            if (started != null) {
                started.resolve();
            }
            // The start invoke is answered on the first ready pass only. Clearing it stops later
            // passes, finishSession and failSession from answering it again.
            this.session.startInvoke = null;
            SpeechSession speechSession = this.session;
            // limitScheduled keeps the limit task to one per session, posted at the first ready
            // pass.
            if (!speechSession.limitScheduled) {
                speechSession.limitScheduled = true;
                NativeSpeechPlugin nativeSpeechPlugin = this.plugin;
                // Limit total listening time to two minutes across restarts
                nativeSpeechPlugin.handler.postAtTime(new NativeSpeechSessionTask(nativeSpeechPlugin, speechSession, 2), speechSession, SystemClock.uptimeMillis() + 120000 - this.session.listenedMs);
            }
        }
    }

    @Override
    public final void onError(int i) {
        SpeechSession speechSession = this.session;
        if (isCurrent()) {
            // Released before deciding what to do next, so a retry always gets a fresh recognizer
            // and late callbacks from this one fail isCurrent.
            NativeSpeechPlugin.releaseRecognizer(this.session);
            NativeSpeechPlugin nativeSpeechPlugin = this.plugin;
            // Speech timeout or no match: restart listening a few times before finishing
            if (i == 6 || i == 7) {
                // onResults resets retryCount, so three consecutive timeouts or no-matches with no
                // result between them finish the session. Finishing with empty text fails as
                // blank.
                int recoverableErrors = speechSession.retryCount + 1;
                speechSession.retryCount = recoverableErrors;
                if (speechSession.stopping || recoverableErrors >= 3) {
                    nativeSpeechPlugin.finishSession(speechSession);
                } else {
                    nativeSpeechPlugin.handler.postAtTime(new NativeSpeechSessionTask(nativeSpeechPlugin, speechSession, 0), speechSession, SystemClock.uptimeMillis() + 150);
                }
            } else {
                // The nested conditional maps Android error codes to messages. Codes 1 and 2 are
                // network, 3 is audio, 5 and 8 share a busy message, 9 is permission, 12 is an
                // unsupported language, 13 is a missing language pack, and anything else gets a
                // generic message with the code. Only 13 uses code needs-assets; the rest use
                // unavailable.
                nativeSpeechPlugin.failSession(speechSession, i != 1 && i != 2 ? i != 3 ? i != 5 && i != 8 ? i != 9 ? i != 12 ? i != 13 ? "系统语音识别失败（错误码 " + i + "），请重试或改用识别插件" : "系统语音识别尚未安装此语言包，请在系统语音服务中下载后重试" : "系统语音识别不支持此语言，请改用识别插件" : "麦克风权限未授予" : "系统语音识别服务正忙，请稍后重试" : "无法使用麦克风，请检查是否被其他应用占用" : "系统语音识别网络不可用，请检查网络后重试", i == 13 ? "needs-assets" : "unavailable");
            }
        }
    }

    @Override
    public final void onResults(Bundle bundle) {
        if (isCurrent()) {
            SpeechSession speechSession = this.session;
            // Each pass's hypothesis is appended with no separator, so "hello" then "world"
            // becomes "helloworld".
            String mergedText = speechSession.text + NativeSpeechPlugin.firstResult(this.plugin, bundle);
            Intrinsics.checkNotNullParameter(mergedText, "<set-?>");
            speechSession.text = mergedText;
            // The pass's duration is added to listenedMs: ready at 1000 and a result at 6000 adds
            // 5000.
            this.session.retryCount = 0;
            this.session.listenedMs += SystemClock.elapsedRealtime() - this.session.readyAtMs;
            NativeSpeechPlugin.releaseRecognizer(this.session);
            // A stopping session finishes with the merged text instead of starting another pass.
            if (speechSession.stopping) {
                this.plugin.finishSession(speechSession);
                return;
            }
            // Before the next pass, the accumulated text is sent as a partial event.
            this.plugin.emitEvent(speechSession, "partial", speechSession.text, (String) null);
            NativeSpeechPlugin nativeSpeechPlugin = this.plugin;
            nativeSpeechPlugin.handler.postAtTime(new NativeSpeechSessionTask(nativeSpeechPlugin, speechSession, 0), speechSession, SystemClock.uptimeMillis() + 150);
        }
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        if (isCurrent()) {
            NativeSpeechPlugin nativeSpeechPlugin = this.plugin;
            // Sends the accumulated text plus the live hypothesis without changing session.text,
            // so each partial event shows the whole transcript so far.
            nativeSpeechPlugin.emitEvent(this.session, "partial", this.session.text + NativeSpeechPlugin.firstResult(nativeSpeechPlugin, bundle), (String) null);
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onEvent(int i, Bundle bundle) {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    public NativeSpeechPlugin$listen$1(NativeSpeechPlugin nativeSpeechPlugin, SpeechSession speechSession, SpeechRecognizer speechRecognizer) {
        this.plugin = nativeSpeechPlugin;
        this.session = speechSession;
        this.recognizer = speechRecognizer;
    }

    /**
     * Both checks are needed. The session comparison catches a finished or replaced session. The
     * recognizer comparison catches late callbacks from an earlier pass of the same session, whose
     * recognizer releaseRecognizer has already cleared or a new pass has replaced.
     */
    public final boolean isCurrent() {
        if (this.plugin.session != this.session || this.session.recognizer != this.recognizer) {
            return false;
        }
        return true;
    }
}
