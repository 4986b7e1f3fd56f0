/*
 * Checks under Robolectric what the app's home-screen widgets and quick-settings tile show, and
 * which link each tap opens. Each widget test first writes a JSON snapshot into the app's files
 * directory. It then creates a widget through the shadow AppWidgetManager and reads the rendered
 * view by resource id. A tap is checked by performing the click and taking the next activity start
 * that the shadow application recorded, which must target MainActivity and carries the link as its
 * data string. The stale case writes a new snapshot, runs the refresh receiver and then reads the
 * view again.
 */
package com.velmeren.tau_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // The shadow keeps every widget created here and renders its views, which getViewFor
        // returns.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void writeSnapshot(String date) throws Exception {
        // Fixed counts the assertions depend on: 6 due, 4 reviewed today, deck 7 named Words, 2
        // to-dos left, and one agenda row whose id "t 1" holds a space, so its link shows it
        // percent-encoded as t%201.
        String json = "{\"date\":\"" + date + "\",\"summaryMeta\":\"\","
                + "\"flashcards\":{\"dueCount\":6,\"reviewedToday\":4,\"topDeckId\":7,\"topDeckName\":\"Words\"},"
                + "\"todos\":{\"todayRemaining\":2},"
                + "\"agenda\":[{\"id\":\"t 1\",\"kind\":\"todo\",\"time\":\"09:00\",\"title\":\"Call\"}]}";
        // Files.write replaces any earlier content, so the second write in the stale test
        // overwrites rather than appends.
        Files.write(new File(app.getFilesDir(), "widget-snapshot.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String today() {
        // Locale.US keeps the digits ASCII so the date matches the snapshot's yyyy-MM-dd form; the
        // stale test writes 2000-01-01 instead.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view has no such id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start; if nothing was started, the next line throws on null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void todayShowsSnapshotRowsAndOpensTheirLinks() throws Exception {
        writeSnapshot(today());
        // The second argument is the layout resource id that the shadow inflates for this widget.
        View view = widgets.getViewFor(widgets.createWidget(TauTodayWidgetProvider.class, 2131427441));
        assertEquals("Call", text(view, 2131231186));
        assertEquals("09:00", text(view, 2131231189));
        assertEquals(View.VISIBLE, view.findViewById(2131231183).getVisibility());
        assertEquals(View.GONE, view.findViewById(2131231184).getVisibility());
        assertEquals("6 \u5f20\u5f85\u590d\u4e60", text(view, 2131231206));
        assertEquals("\u4eca\u65e5\u5f85\u529e\u4f59 2 \u9879", text(view, 2131231212));
        assertEquals("tau://action/agenda?target=t%201", click(view, 2131231183).getDataString());
        assertEquals("tau://action/flashcard?deckId=7", click(view, 2131231206).getDataString());
        assertEquals("tau://action/voice", click(view, 2131231204).getDataString());
    }

    @Test
    public void todayWithoutOrWithStaleSnapshotShowsItsMessage() throws Exception {
        // No snapshot is written before this, so the first view shows the no-data state.
        int id = widgets.createWidget(TauTodayWidgetProvider.class, 2131427441);
        View view = widgets.getViewFor(id);
        assertEquals("\u5f85\u5237\u65b0", text(view, 2131231206));
        assertEquals("\u8f7b\u70b9\u6253\u5f00 Tau \u540c\u6b65\u4eca\u65e5\u8bae\u7a0b", text(view, 2131231211));
        // With no snapshot there is no deck id, so the flashcard link has no query.
        assertEquals("tau://action/flashcard", click(view, 2131231206).getDataString());

        writeSnapshot("2000-01-01");
        // Calls the receiver directly with an empty intent; the same widget id is then read again,
        // and the last assertion checks that an alarm was scheduled.
        new TauWidgetRefreshReceiver().onReceive(app, new Intent());
        view = widgets.getViewFor(id);
        assertEquals(View.GONE, view.findViewById(2131231183).getVisibility());
        assertEquals("\u8de8\u5348\u591c\u5f85\u5237\u65b0", text(view, 2131231212));
        assertTrue(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm() != null);
    }

    @Test
    public void flashcardShowsDueCountsAndCaptureOpensItsActions() throws Exception {
        writeSnapshot(today());
        View cards = widgets.getViewFor(widgets.createWidget(TauFlashcardWidgetProvider.class, 2131427440));
        assertEquals("6", text(cards, 2131231196));
        assertEquals("Words", text(cards, 2131231197));
        assertEquals("\u4eca\u65e5\u5df2\u590d\u4e60 4 \u5f20", text(cards, 2131231199));

        View capture = widgets.getViewFor(widgets.createWidget(TauCaptureWidgetProvider.class, 2131427439));
        assertEquals("tau://action/capture", click(capture, 2131231192).getDataString());
        assertEquals("tau://action/todo/new", click(capture, 2131231193).getDataString());
    }

    @Test
    public void tileClickOpensMainActivityAtItsLink() {
        // The test calls onClick itself on the instance that bind returns.
        TauVoiceTileService tile = QuickSettingsHost.bind(TauVoiceTileService.class);
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Compares against the service's own uri field rather than a literal, so the test follows
        // whatever link the tile holds.
        assertEquals(tile.uri, started.getDataString());
    }
}
