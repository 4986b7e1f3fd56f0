/*
 * Holds the localized strings for an ongoing timer notification and its alarms, and turns one
 * alarm into a reminder entry. The strings come either from the no-argument constructor's Chinese
 * defaults or from Companion.fromJson, which falls back to those same defaults key by key.
 * toReminderEntry picks a template by alarm kind, fills {{round}} and {{count}} through
 * fillTemplate, and wraps the text in a ReminderEntry of type "pomodoro". Value equality and
 * hashing cover all 23 strings.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Pair;

import org.json.JSONObject;

public final class PomodoroLiveUi {
    /**
     * Both the default constructor and fromJson supply every one of these. hashCode dereferences
     * each field, so a null passed through the public constructor would make hashCode throw.
     */
    public final String locale, channelName, channelDescription, focusLabel, breakLabel, longBreakLabel, pausedLabel, waitingBreakLabel, waitingLongBreakLabel, waitingFocusTemplate, pauseAction, resumeAction, skipBreakAction, advanceAction, stopAction, kindLabel, singleDoneTitle, singleDoneBodyTemplate, breakNextTemplate, longBreakNextTemplate, focusNextTemplate, cycleDoneTemplate, tapToContinue;

    public PomodoroLiveUi(String locale, String channelName, String channelDescription, String focusLabel, String breakLabel, String longBreakLabel, String pausedLabel, String waitingBreakLabel, String waitingLongBreakLabel, String waitingFocusTemplate, String pauseAction, String resumeAction, String skipBreakAction, String advanceAction, String stopAction, String kindLabel, String singleDoneTitle, String singleDoneBodyTemplate, String breakNextTemplate, String longBreakNextTemplate, String focusNextTemplate, String cycleDoneTemplate, String tapToContinue) {
        this.locale = locale;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.focusLabel = focusLabel;
        this.breakLabel = breakLabel;
        this.longBreakLabel = longBreakLabel;
        this.pausedLabel = pausedLabel;
        this.waitingBreakLabel = waitingBreakLabel;
        this.waitingLongBreakLabel = waitingLongBreakLabel;
        this.waitingFocusTemplate = waitingFocusTemplate;
        this.pauseAction = pauseAction;
        this.resumeAction = resumeAction;
        this.skipBreakAction = skipBreakAction;
        this.advanceAction = advanceAction;
        this.stopAction = stopAction;
        this.kindLabel = kindLabel;
        this.singleDoneTitle = singleDoneTitle;
        this.singleDoneBodyTemplate = singleDoneBodyTemplate;
        this.breakNextTemplate = breakNextTemplate;
        this.longBreakNextTemplate = longBreakNextTemplate;
        this.focusNextTemplate = focusNextTemplate;
        this.cycleDoneTemplate = cycleDoneTemplate;
        this.tapToContinue = tapToContinue;
    }

    /**
     * The alarm's kind chooses the template, and its round, minutes or rounds are substituted as
     * text. Any kind not listed here falls to the default branch.
     */
    public final ReminderEntry toReminderEntry(PomodoroLiveAlarm alarm) {
        String title, body;
        boolean waiting = alarm.waiting;
        int minutes = alarm.minutes;
        int round = alarm.round;
        switch (alarm.kind) {
            case "break-next":
                // With the default template, round 2 and minutes 5 give "第 2 轮完成，休息 5 分钟".
                title = Companion.fillTemplate(this.breakNextTemplate, new Pair("round", String.valueOf(round)), new Pair("count", String.valueOf(minutes)));
                // The tap-to-continue hint appears only when the alarm is waiting; otherwise the
                // body is empty. The same rule applies to the three "next" kinds.
                body = waiting ? this.tapToContinue : "";
                break;
            case "long-break-next":
                title = Companion.fillTemplate(this.longBreakNextTemplate, new Pair("round", String.valueOf(round)), new Pair("count", String.valueOf(minutes)));
                body = waiting ? this.tapToContinue : "";
                break;
            case "focus-next":
                // Only round is passed here, so this call leaves any {{count}} in a custom focus
                // template untouched.
                title = Companion.fillTemplate(this.focusNextTemplate, new Pair("round", String.valueOf(round)));
                body = waiting ? this.tapToContinue : "";
                break;
            // Unlike the other kinds, this one uses a fixed title and places the minute count in
            // the body.
            case "single-done":
                title = this.singleDoneTitle;
                body = Companion.fillTemplate(this.singleDoneBodyTemplate, new Pair("count", String.valueOf(minutes)));
                break;
            default:
                // The count comes from alarm.rounds, not minutes. With the default template and
                // rounds 4, the title is "本组完成：4 个番茄".
                title = Companion.fillTemplate(this.cycleDoneTemplate, new Pair("count", String.valueOf(alarm.rounds)));
                body = "";
                break;
        }
        // The alarm's key, owner, ownerId and time pass through unchanged. The other ReminderEntry
        // and ReminderUi arguments are constants, and only locale and kindLabel come from this
        // object.
        return new ReminderEntry(alarm.key, alarm.owner, "pomodoro", alarm.ownerId, title, body, "", "none", alarm.at, new ReminderUi(this.locale, 10, this.kindLabel, "", "", "", ""));
    }

    /**
     * Folds all 23 strings in field order with multiplier 31. The equals method below compares the
     * same fields and must stay in step with this.
     */
    @Override public final int hashCode() {
        int h = this.locale.hashCode() * 31 + this.channelName.hashCode();
        h = h * 31 + this.channelDescription.hashCode();
        h = h * 31 + this.focusLabel.hashCode();
        h = h * 31 + this.breakLabel.hashCode();
        h = h * 31 + this.longBreakLabel.hashCode();
        h = h * 31 + this.pausedLabel.hashCode();
        h = h * 31 + this.waitingBreakLabel.hashCode();
        h = h * 31 + this.waitingLongBreakLabel.hashCode();
        h = h * 31 + this.waitingFocusTemplate.hashCode();
        h = h * 31 + this.pauseAction.hashCode();
        h = h * 31 + this.resumeAction.hashCode();
        h = h * 31 + this.skipBreakAction.hashCode();
        h = h * 31 + this.advanceAction.hashCode();
        h = h * 31 + this.stopAction.hashCode();
        h = h * 31 + this.kindLabel.hashCode();
        h = h * 31 + this.singleDoneTitle.hashCode();
        h = h * 31 + this.singleDoneBodyTemplate.hashCode();
        h = h * 31 + this.breakNextTemplate.hashCode();
        h = h * 31 + this.longBreakNextTemplate.hashCode();
        h = h * 31 + this.focusNextTemplate.hashCode();
        h = h * 31 + this.cycleDoneTemplate.hashCode();
        return h * 31 + this.tapToContinue.hashCode();
    }
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PomodoroLiveUi)) return false;
        PomodoroLiveUi that = (PomodoroLiveUi) other;
        if (!(Intrinsics.areEqual(this.locale, that.locale))) return false;
        if (!(Intrinsics.areEqual(this.channelName, that.channelName))) return false;
        if (!(Intrinsics.areEqual(this.channelDescription, that.channelDescription))) return false;
        if (!(Intrinsics.areEqual(this.focusLabel, that.focusLabel))) return false;
        if (!(Intrinsics.areEqual(this.breakLabel, that.breakLabel))) return false;
        if (!(Intrinsics.areEqual(this.longBreakLabel, that.longBreakLabel))) return false;
        if (!(Intrinsics.areEqual(this.pausedLabel, that.pausedLabel))) return false;
        if (!(Intrinsics.areEqual(this.waitingBreakLabel, that.waitingBreakLabel))) return false;
        if (!(Intrinsics.areEqual(this.waitingLongBreakLabel, that.waitingLongBreakLabel))) return false;
        if (!(Intrinsics.areEqual(this.waitingFocusTemplate, that.waitingFocusTemplate))) return false;
        if (!(Intrinsics.areEqual(this.pauseAction, that.pauseAction))) return false;
        if (!(Intrinsics.areEqual(this.resumeAction, that.resumeAction))) return false;
        if (!(Intrinsics.areEqual(this.skipBreakAction, that.skipBreakAction))) return false;
        if (!(Intrinsics.areEqual(this.advanceAction, that.advanceAction))) return false;
        if (!(Intrinsics.areEqual(this.stopAction, that.stopAction))) return false;
        if (!(Intrinsics.areEqual(this.kindLabel, that.kindLabel))) return false;
        if (!(Intrinsics.areEqual(this.singleDoneTitle, that.singleDoneTitle))) return false;
        if (!(Intrinsics.areEqual(this.singleDoneBodyTemplate, that.singleDoneBodyTemplate))) return false;
        if (!(Intrinsics.areEqual(this.breakNextTemplate, that.breakNextTemplate))) return false;
        if (!(Intrinsics.areEqual(this.longBreakNextTemplate, that.longBreakNextTemplate))) return false;
        if (!(Intrinsics.areEqual(this.focusNextTemplate, that.focusNextTemplate))) return false;
        if (!(Intrinsics.areEqual(this.cycleDoneTemplate, that.cycleDoneTemplate))) return false;
        if (!(Intrinsics.areEqual(this.tapToContinue, that.tapToContinue))) return false;
        return true;
    }
    @Override public final String toString() {
        return "PomodoroLiveUi(locale=" + this.locale + ", channelName=" + this.channelName + ", channelDescription=" + this.channelDescription + ", focusLabel=" + this.focusLabel + ", breakLabel=" + this.breakLabel + ", longBreakLabel=" + this.longBreakLabel + ", pausedLabel=" + this.pausedLabel + ", waitingBreakLabel=" + this.waitingBreakLabel + ", waitingLongBreakLabel=" + this.waitingLongBreakLabel + ", waitingFocusTemplate=" + this.waitingFocusTemplate + ", pauseAction=" + this.pauseAction + ", resumeAction=" + this.resumeAction + ", skipBreakAction=" + this.skipBreakAction + ", advanceAction=" + this.advanceAction + ", stopAction=" + this.stopAction + ", kindLabel=" + this.kindLabel + ", singleDoneTitle=" + this.singleDoneTitle + ", singleDoneBodyTemplate=" + this.singleDoneBodyTemplate + ", breakNextTemplate=" + this.breakNextTemplate + ", longBreakNextTemplate=" + this.longBreakNextTemplate + ", focusNextTemplate=" + this.focusNextTemplate + ", cycleDoneTemplate=" + this.cycleDoneTemplate + ", tapToContinue=" + this.tapToContinue + ")";
    }

    /**
     * These literals repeat the fallbacks in Companion.fromJson, so a default changed in one place
     * must be changed in the other.
     */
    public PomodoroLiveUi() {
        this("zh-CN", "番茄计时", "显示进行中的番茄倒计时与快捷操作", "专注", "休", "长休", "已暂停", "待开始休息", "待开始长休息", "待开始第 {{round}} 轮", "暂停", "继续", "跳过休息", "开始", "结束", "番茄专注", "番茄完成", "专注 {{count}} 分钟，休息一下", "第 {{round}} 轮完成，休息 {{count}} 分钟", "最后一轮完成，长休息 {{count}} 分钟", "休息结束，开始第 {{round}} 轮", "本组完成：{{count}} 个番茄", "打开 Tau 继续下一阶段");
    }

    public static final class Companion {

        // Replaces each {{name}} placeholder with its value.
        public static final String fillTemplate(String template, Pair... args) {
            // Pairs are applied in argument order, each on the result of the previous one. A value
            // that itself contains a later placeholder can therefore be rewritten again. Both
            // parts of each pair are cast to String, so any other type throws ClassCastException.
            for (Pair arg : args) template = StringsKt.replace(template, "{{" + (String) arg.getFirst() + "}}", (String) arg.getSecond(), false);
            return template;
        }

        /**
         * A null object gives all defaults. Otherwise each key is read on its own, so a partial
         * JSON overrides only the keys it contains.
         */
        public static PomodoroLiveUi fromJson(JSONObject json) {
            if (json == null) return new PomodoroLiveUi();
            return new PomodoroLiveUi(readStringOr(json, "locale", "zh-CN"), readStringOr(json, "channelName", "番茄计时"), readStringOr(json, "channelDescription", "显示进行中的番茄倒计时与快捷操作"), readStringOr(json, "focusLabel", "专注"), readStringOr(json, "breakLabel", "休"), readStringOr(json, "longBreakLabel", "长休"), readStringOr(json, "pausedLabel", "已暂停"), readStringOr(json, "waitingBreakLabel", "待开始休息"), readStringOr(json, "waitingLongBreakLabel", "待开始长休息"), readStringOr(json, "waitingFocusTemplate", "待开始第 {{round}} 轮"), readStringOr(json, "pauseAction", "暂停"), readStringOr(json, "resumeAction", "继续"), readStringOr(json, "skipBreakAction", "跳过休息"), readStringOr(json, "advanceAction", "开始"), readStringOr(json, "stopAction", "结束"), readStringOr(json, "kindLabel", "番茄专注"), readStringOr(json, "singleDoneTitle", "番茄完成"), readStringOr(json, "singleDoneBodyTemplate", "专注 {{count}} 分钟，休息一下"), readStringOr(json, "breakNextTemplate", "第 {{round}} 轮完成，休息 {{count}} 分钟"), readStringOr(json, "longBreakNextTemplate", "最后一轮完成，长休息 {{count}} 分钟"), readStringOr(json, "focusNextTemplate", "休息结束，开始第 {{round}} 轮"), readStringOr(json, "cycleDoneTemplate", "本组完成：{{count}} 个番茄"), readStringOr(json, "tapToContinue", "打开 Tau 继续下一阶段"));
        }

        /**
         * Reads the key with optString and returns the fallback whenever StringsKt.isBlank holds for the read
         * value, so a present value can still be replaced by the default.
         */
        public static final String readStringOr(JSONObject json, String key, String fallback) {
            String value = json.optString(key, "");
            return StringsKt.isBlank(value) ? fallback : value;
        }
    }
}
