/*
 * Wraps Android's SpeechRecognizer for one dictation session at a time. Commands and lifecycle
 * hooks only post tasks to a main-looper handler, so session state changes on one thread. The
 * session field marks the active SpeechSession, and each method compares against it first, so work
 * for a replaced or finished session does nothing. A session ends through finishSession, which
 * emits the gathered text as a final event, or failSession, which emits an error event. Both clear
 * session, drop the session's pending handler callbacks and release the recognizer.
 */
package app.tauri.native_speech;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;

import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Channel;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.LinkedHashSet;
import java.util.List;

@TauriPlugin(permissions = {@Permission(alias = "microphone", strings = {"android.permission.RECORD_AUDIO"})})
public final class NativeSpeechPlugin extends Plugin {

    public final Activity activity;
    // Also holds the retry, stop-fallback and listening-limit callbacks, posted with their session
    // as the token, which removeCallbacksAndMessages(session) drops together when it ends.
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinkedHashSet<SpeechSession> pendingSessions = new LinkedHashSet<>();
    // The active session, or null. Identity comparison with this field is the staleness test used
    // throughout.
    public SpeechSession session;

    public NativeSpeechPlugin(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    @Command
    public final void start(Invoke invoke) {
        Intrinsics.checkNotNullParameter(invoke, "invoke");
        handler.post(new NativeSpeechCommandTask(invoke, this, 0));
    }

    @Command
    public final void stop(Invoke invoke) {
        Intrinsics.checkNotNullParameter(invoke, "invoke");
        handler.post(new NativeSpeechCommandTask(invoke, this, 3));
    }

    @Command
    public final void cancel(Invoke invoke) {
        Intrinsics.checkNotNullParameter(invoke, "invoke");
        handler.post(new NativeSpeechCommandTask(invoke, this, 1));
    }

    @PermissionCallback
    public final void microphonePermissionResult(Invoke invoke) {
        Intrinsics.checkNotNullParameter(invoke, "invoke");
        handler.post(new NativeSpeechCommandTask(this, invoke));
    }

    @Override
    public final void onPause() {
        handler.post(new NativeSpeechLifecycleTask(this, 1));
    }

    @Override
    public final void onDestroy() {
        handler.post(new NativeSpeechLifecycleTask(this, 0));
    }

    // Creates a new recognizer for each listening pass. It does nothing once the session is
    // stopping or no longer current, so restarts posted late have no effect.
    public final void listenOnMain(SpeechSession speechSession) {
        if (session == speechSession && !speechSession.stopping) {
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            // Stored before listening so the listener's isCurrent check matches this recognizer.
            speechSession.recognizer = recognizer;
            recognizer.setRecognitionListener(new NativeSpeechPlugin$listen$1(this, speechSession, recognizer));
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.LANGUAGE", speechSession.args.getLanguage());
            intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
            intent.putExtra("android.speech.extra.MAX_RESULTS", 1);
            recognizer.startListening(intent);
        }
    }

    // Marking the session stopping prevents further passes: the next result or recoverable error
    // finishes it instead of restarting.
    public final void stopOnMain(SpeechSession speechSession) {
        if (session == speechSession && !speechSession.stopping) {
            speechSession.stopping = true;
            SpeechRecognizer recognizer = speechSession.recognizer;
            if (recognizer != null) {
                try {
                    recognizer.stopListening();
                    // Fallback in case the recognizer never delivers final results
                    handler.postAtTime(new NativeSpeechSessionTask(this, speechSession, 1), speechSession, SystemClock.uptimeMillis() + 10000);
                } catch (Exception e) {
                    // A null exception message falls back to a fixed error text.
                    String message = e.getMessage();
                    failSession(speechSession, message == null ? "停止系统语音识别失败" : message, "unavailable");
                }
            } else {
                // Recognizers are released after each result or error, so a null one means no pass
                // is running, and the session finishes with the text gathered so far.
                finishSession(speechSession);
            }
        }
    }

    public final void finishSession(SpeechSession speechSession) {
        if (session == speechSession) {
            // Blank accumulated text is reported through failSession with code invalid-input
            // instead of an empty final event.
            if (StringsKt.isBlank(speechSession.text)) {
                failSession(speechSession, "没有识别到语音，请重试", "invalid-input");
                return;
            }
            // onReadyForSpeech clears startInvoke, so it is still set here only if no pass ever
            // became ready. Clearing it afterwards means it is answered once.
            Invoke invoke = speechSession.startInvoke;
            if (invoke != null) {
                invoke.resolve();
            }
            speechSession.startInvoke = null;
            emitEvent(speechSession, "final", speechSession.text, (String) null);
            if (session == speechSession) {
                session = null;
                // The session token removes only this session's callbacks; queued commands stay.
                handler.removeCallbacksAndMessages(speechSession);
                releaseRecognizer(speechSession);
            }
        }
    }

    // Mirrors finishSession: the start invoke gets the message through invoke.reject, an error event
    // carries the message and code, and then the session is torn down.
    public final void failSession(SpeechSession speechSession, String message, String code) {
        if (session == speechSession) {
            Invoke invoke = speechSession.startInvoke;
            if (invoke != null) {
                invoke.reject(message);
            }
            speechSession.startInvoke = null;
            emitEvent(speechSession, "error", message, code);
            if (session == speechSession) {
                session = null;
                handler.removeCallbacksAndMessages(speechSession);
                releaseRecognizer(speechSession);
            }
        }
    }

    public final void emitEvent(SpeechSession speechSession, String type, String text, String code) {
        // finishSession and failSession call this before clearing session, so their last event
        // still passes this check.
        if (session != speechSession) {
            return;
        }
        Channel onEvent = speechSession.args.getOnEvent();
        JSObject event = new JSObject();
        event.put("id", speechSession.args.getId());
        event.put("type", type);
        event.put("text", text);
        if (code != null) {
            event.put("code", code);
        }
        onEvent.send(event);
    }

    // Returns the top hypothesis from results_recognition. It returns an empty string when the
    // bundle, the list or its first entry is missing.
    public static final String firstResult(NativeSpeechPlugin nativeSpeechPlugin, Bundle bundle) {
        String str = null;
        if (bundle != null) {
            List<String> stringArrayList = bundle.getStringArrayList("results_recognition");
            if (stringArrayList != null && !stringArrayList.isEmpty()) {
                str = stringArrayList.get(0);
            }
        }
        if (str == null) {
            return "";
        }
        return str;
    }

    public static void releaseRecognizer(SpeechSession speechSession) {
        SpeechRecognizer recognizer = speechSession.recognizer;
        // The field is cleared before cancel and destroy, so any later callback from this
        // recognizer fails the listener's isCurrent check.
        speechSession.recognizer = null;
        if (recognizer != null) {
            recognizer.cancel();
        }
        if (recognizer != null) {
            recognizer.destroy();
        }
    }
}
