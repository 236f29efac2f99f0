/*
 * Follows reports from their screens to the backend and back into the graphs. A pain level must
 * reach the server and appear in today's main-screen column after that screen resumes. A pain
 * report the server cannot take must show the failure banner. A knee extension must be converted
 * to degrees, stored next to earlier reports and drawn in today's column. kneeColumn finds the
 * knee graph's day columns by resource name, as MainScreenTest.column does for the main graph.
 */
package com.renrevan.meddailytracker;

import static com.renrevan.meddailytracker.MainScreenTest.column;
import static com.renrevan.meddailytracker.MainScreenTest.page;
import static com.renrevan.meddailytracker.MainScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ServerTestBase {

    @Test
    public void aReportedPainLevelReachesTheServerAndTheMainGraph() throws Exception {
        signIn();
        ActivityController<mainActivity> controller = open(mainActivity.class);
        mainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        // The main screen is paused while the report screen is in front. Resuming it later is what
        // triggers the reload checked at the end.
        controller.pause();

        reportPainLevel report = Robolectric.buildActivity(reportPainLevel.class).setup().get();
        ((SeekBar) report.findViewById(R.id.painSeekBar)).setProgress(5);
        // The shown level is the seek bar progress plus one, so progress 5 reads as 6.
        assertEquals("6", text(report, R.id.painLevelText));
        report.findViewById(R.id.reportPainButton).performClick();
        waitFor(() -> text(report, R.id.one_line).equals("Successfully reported your pain level!"));

        List<Map<String, Object>> painEvents = onServer("pain_events");
        assertEquals(1, painEvents.size());
        // Gson reads every JSON number into a Map as a Double, hence 6.0 for the level sent.
        assertEquals(6.0, painEvents.get(0).get("pain"));
        // The patient id comes from the signed-in patient, not from anything on the screen.
        assertEquals("p1", painEvents.get(0).get("patient_id"));

        // Back on the main screen, the data reloads and today's column shows the pain.
        controller.resume();
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE
                && page(main.findViewById(R.id.daysGraph), "Week 4") != null);
        assertNotNull(column(page(main.findViewById(R.id.daysGraph), "Week 4"), 4).findViewById(R.id.dayPain));
    }

    @Test
    public void aPainReportTheServerDoesNotTakeShowsTheFailureBanner() {
        openMainScreen();
        // The backend is stopped after the main screen has loaded, so only the report's own
        // request fails.
        backend.stop();
        reportPainLevel report = Robolectric.buildActivity(reportPainLevel.class).setup().get();
        report.findViewById(R.id.reportPainButton).performClick();
        waitFor(() -> text(report, R.id.one_line).equals("The pain level was not reported. Try again."));
    }

    @Test
    public void aReportedKneeExtensionReachesTheServerAndItsGraph() throws Exception {
        openMainScreen();
        // A report from yesterday is on the server already.
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("measurement", 5.0);
        // 86400000 ms is one day, so this report falls in yesterday's column, day 3 of week 4.
        earlier.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(System.currentTimeMillis() - 86400000L)));
        toServer("knee_extension_events", earlier);

        reportKneeExtension report = open(reportKneeExtension.class).get();
        // On this screen, the end of loading is marked by the progress bar becoming GONE.
        waitFor(() -> report.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        waitFor(() -> page(report.findViewById(R.id.daysGraph), "Week 4") != null);
        ViewGroup week4 = page(report.findViewById(R.id.daysGraph), "Week 4");
        assertNotNull(kneeColumn(week4, 3).findViewById(R.id.kneeExtension));
        // Today has no knee report yet; the final wait checks that one appears after the new
        // report.
        assertNull(kneeColumn(week4, 4).findViewById(R.id.kneeExtension));

        // 2 blocks count as 3; the heel 2 inches up leaves 1 inch: asin(1 / 18) in degrees.
        ((SeekBar) report.findViewById(R.id.kneeSeekBar)).setProgress(40);
        // Progress 40 reads as 2.00 inches, so every 20 steps of the seek bar make one inch.
        assertEquals("2.00 in.", text(report, R.id.kneeExtensionText));
        ((Spinner) report.findViewById(R.id.numbeOfBlocks)).setSelection(2);
        // A condition that is true at once just idles the main looper one time, letting the
        // spinner selection take effect before the report is sent.
        waitFor(() -> true);
        report.findViewById(R.id.reportKneeButton).performClick();
        waitFor(() -> text(report, R.id.one_line).equals("Successfully reported a knee extension!"));
        // Tapped away, the banner stays at rest.
        View alert = report.findViewById(R.id.kneeExtension_alert);
        alert.performClick();
        // Advancing the looper clock three seconds lets any banner animation run its course before
        // the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, alert.getTranslationY(), 0);

        List<Map<String, Object>> reports = onServer("knee_extension_events");
        // The earlier report plus the new one, with the new one second.
        assertEquals(2, reports.size());
        // The tolerance allows for floating-point rounding in the degree conversion.
        assertEquals(Math.toDegrees(Math.asin(1 / 18.0)), (Double) reports.get(1).get("measurement"), 1e-9);
        waitFor(() -> page(report.findViewById(R.id.daysGraph), "Week 4") != null
                && kneeColumn(page(report.findViewById(R.id.daysGraph), "Week 4"), 4).findViewById(R.id.kneeExtension) != null);
    }

    /**
     * Looks up a knee graph column by the resource name kneeextSubgraph plus the day number.
     */
    static View kneeColumn(ViewGroup page, int day) {
        return page.findViewById(page.getResources().getIdentifier("kneeextSubgraph" + day, "id", "com.renrevan.meddailytracker"));
    }
}
