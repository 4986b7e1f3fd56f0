// Stand-in for the app's native core, the mobile_lib library whose nativeDispatch
// PomodoroLiveBridge calls; that library is not part of this project. Robolectric, the host here,
// runs this shadow in its place (shadows= in src/test/resources/robolectric.properties). It
// answers each action in the JSON form that PomodoroLiveResponse.Companion.fromJson reads,
// computed from the clock and the session that PomodoroLiveService shows. Its own plain preset:
// focus 25 minutes, break 5, long break 15 after the session's last round; the focus after a long
// break starts the rounds again at 1.
package mobile_lib;

import app.tauri.local_notify.PomodoroLiveBridge;
import app.tauri.local_notify.PomodoroLiveService;
import app.tauri.local_notify.PomodoroLiveSnapshot;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PomodoroLiveBridge.class)
public class ShadowPomodoroLiveBridge {
    private static final long MINUTE_MS = 60_000L;

    @Implementation
    protected static String nativeDispatch(String action, String timeZoneId) throws JSONException {
        PomodoroLiveService service = PomodoroLiveService.instance;
        PomodoroLiveSnapshot session = service == null ? null : service.snapshot;
        long now = System.currentTimeMillis();
        JSONObject reply = new JSONObject().put("ok", true);
        switch (action) {
            case "sync":
                break;
            case "settle_due":
                if (session != null && "running".equals(session.status) && session.isCountdown()
                        && session.remainingMs(now) == 0) {
                    session = copy(session, "waiting", session.phase, nextPhase(session), waitingRound(session), 0L, null, now);
                }
                break;
            case "pause":
                if (session != null && "running".equals(session.status)) {
                    session = copy(session, "paused", session.phase, null, session.round, session.remainingMs(now), null, now);
                }
                break;
            case "resume":
                if (session != null && "paused".equals(session.status)) {
                    long remain = session.remainingMs(now);
                    session = copy(session, "running", session.phase, null, session.round, remain, now + remain, now);
                }
                break;
            case "advance":
                if (session != null && "waiting".equals(session.status) && session.waitingNext != null) {
                    Integer round = session.round;
                    if ("focus".equals(session.waitingNext) && round != null) round++;
                    long length = length(session.waitingNext);
                    session = copy(session, "running", session.waitingNext, null, round, length, now + length, now);
                }
                break;
            case "skip_break":
                if (session != null && session.isBreak()) {
                    session = copy(session, "waiting", session.phase, "focus", waitingRound(session), 0L, null, now);
                }
                break;
            case "stop":
                session = null;
                break;
            default:
                return reply.put("ok", false).put("error", "unknown action: " + action).toString();
        }
        JSONArray alarms = new JSONArray();
        if (session != null) {
            reply.put("live", json(session));
            if ("running".equals(session.status) && session.isCountdown() && session.targetAt != null) {
                alarms.put(new JSONObject().put("key", "pomodoro:" + session.sessionId).put("owner", session.owner)
                        .put("ownerId", session.sessionId).put("at", session.targetAt).put("kind", alarmKind(session))
                        .put("round", (session.round == null ? 1 : session.round) + ("break".equals(session.phase) ? 1 : 0))
                        .put("rounds", session.rounds == null ? 1 : session.rounds)
                        .put("minutes", length(session.rounds == null ? session.phase : nextPhase(session)) / MINUTE_MS)
                        .put("waiting", true));
            }
        }
        return reply.put("alarms", alarms).toString();
    }

    /**
     * What the phase's end reminder tells: the break that follows a focus (long after the last
     * round), the focus after a break, a cycle done after the long break, or a countdown without
     * rounds done.
     */
    private static String alarmKind(PomodoroLiveSnapshot session) {
        if (session.rounds == null) return "single-done";
        if ("long-break".equals(session.phase)) return "cycle-done";
        if ("break".equals(session.phase)) return "focus-next";
        return "long-break".equals(nextPhase(session)) ? "long-break-next" : "break-next";
    }

    /** The phase after a finished one: a break after focus (long after the last round), else focus. */
    private static String nextPhase(PomodoroLiveSnapshot session) {
        if (!"focus".equals(session.phase)) return "focus";
        return session.round != null && session.round.equals(session.rounds) ? "long-break" : "break";
    }

    /** The round a waiting session has done: none after the long break, so the next focus is round 1. */
    private static Integer waitingRound(PomodoroLiveSnapshot session) {
        return "long-break".equals(session.phase) ? Integer.valueOf(0) : session.round;
    }

    private static long length(String phase) {
        switch (phase) {
            case "break":
                return 5 * MINUTE_MS;
            case "long-break":
                return 15 * MINUTE_MS;
            default:
                return 25 * MINUTE_MS;
        }
    }

    private static PomodoroLiveSnapshot copy(PomodoroLiveSnapshot session, String status, String phase,
            String waitingNext, Integer round, Long remainMs, Long targetAt, long now) {
        return new PomodoroLiveSnapshot(session.sessionId, session.owner, session.presetName, status, session.mode,
                phase, waitingNext, round, session.rounds, session.elapsedMs, remainMs, targetAt, now);
    }

    private static JSONObject json(PomodoroLiveSnapshot session) throws JSONException {
        return new JSONObject().put("sessionId", session.sessionId).put("owner", session.owner)
                .put("presetName", session.presetName).put("status", session.status).put("mode", session.mode)
                .put("phase", session.phase).put("waitingNext", session.waitingNext).put("round", session.round)
                .put("rounds", session.rounds).put("elapsedMs", session.elapsedMs).put("remainMs", session.remainMs)
                .put("targetAt", session.targetAt).put("syncedAt", session.syncedAt);
    }
}
