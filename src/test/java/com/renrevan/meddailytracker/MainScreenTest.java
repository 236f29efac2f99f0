package com.renrevan.meddailytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestBase {

    /**
     * The page of the pager whose title is the given one, or null.
     */
    static ViewGroup page(View pager, String title) {
        // Only the pages the pager currently holds as children are searched. A week that is not
        // built yet gives null, which tests use both in assertions and as a wait condition.
        ViewGroup pages = (ViewGroup) pager;
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView pageTitle = (TextView) pages.getChildAt(i).findViewById(R.id.weekTitle);
            if (pageTitle != null && title.equals(pageTitle.getText().toString())) return (ViewGroup) pages.getChildAt(i);
        }
        return null;
    }

    static View column(ViewGroup page, int day) {
        // Columns are looked up by the resource name daySubgraph plus the day number. For a suffix
        // missing from the layout, getIdentifier returns 0 and the lookup finds nothing.
        return page.findViewById(page.getResources().getIdentifier("daySubgraph" + day, "id", "com.renrevan.meddailytracker"));
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMainScreenDrawsTheServersDataDayByDay() throws Exception {
        // Another client reported a measurement and a pain level today.
        signIn();
        // Timestamps travel as text in this pattern, and taking now puts both posted items in
        // today's column.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
        Map<String, Object> event = new HashMap<>();
        event.put("range_of_motion", 80.0);
        event.put("timestamp", now);
        toServer("events", event);
        Map<String, Object> pain = new HashMap<>();
        pain.put("pain", 6);
        pain.put("timestamp", now);
        toServer("pain_events", pain);

        mainActivity main = openMainScreen();

        // The surgery was 24 days ago: four weeks have begun, and today is the fourth day of week 4.
        View pager = main.findViewById(R.id.daysGraph);
        ViewGroup week4 = page(pager, "Week 4");
        assertNotNull(week4);
        View today = column(week4, 4);
        int height = pager.getHeight();
        // The bar height is the range of motion as a share of 180 over the pager height. For
        // example, at a height of 900 pixels, 80 degrees gives 400 pixels, and the int cast drops
        // any fraction.
        assertEquals((int) (80.0 * height / 180), today.findViewById(R.id.dayProgress).getLayoutParams().height);
        assertNotNull(today.findViewById(R.id.dayPain));
        assertTrue(today.findViewById(R.id.dayGoal).getLayoutParams().height > 0);
        // Within the same column, the progress bar is laid out to the left of the goal bar.
        assertTrue(today.findViewById(R.id.dayProgress).getLeft() < today.findViewById(R.id.dayGoal).getLeft());
        View yesterday = column(week4, 3);
        // A column without data has no progress or pain view at all, rather than empty ones.
        assertNull(yesterday.findViewById(R.id.dayProgress));
        assertNull(yesterday.findViewById(R.id.dayPain));

        assertEquals("81°", text(main, R.id.maxRangeOfMotion));
        assertEquals("66% Complete", text(main, R.id.completionBarTitle));
        assertEquals(66, ((ProgressBar) main.findViewById(R.id.completionBar)).getProgress());
        // The seek bar stands at the day count since surgery, 24.
        assertEquals(24, ((SeekBar) main.findViewById(R.id.daySeekBar)).getProgress());
        assertEquals("90", text(main, R.id.seekBarMax));
    }

    @Test
    public void aRefusedTokenOpensTheLoginScreenWithTheExpiredMessage() {
        // The token is set directly to one the backend refuses, so the first load fails without
        // any sign-in.
        SettingsManager.getInstance().accessToken = "not-a-token";
        mainActivity main = open(mainActivity.class).get();
        // The redirect happens only after the background load gets its answer, hence the wait
        // rather than an immediate check.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(login.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showExpiredMessage", false));
        // No data came, so the weeks view has nothing to show.
        main.findViewById(R.id.weeksButton).performClick();
        // With no data loaded, the weeks button puts a loading message in the banner instead of
        // showing a graph.
        assertEquals("Loading... Try again in a few seconds.", text(main, R.id.one_line));
    }

    @Test
    public void theWeeksButtonShowsOneColumnAWeekAndDaysComesBack() {
        signIn();
        ActivityController<mainActivity> controller = open(mainActivity.class);
        mainActivity main = controller.get();
        // The progress bar hiding marks the end of the first load. The weeks graph's pages are
        // awaited separately after the click.
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        main.findViewById(R.id.weeksButton).performClick();
        ViewGroup weeks = (ViewGroup) main.findViewById(R.id.weeksGraph);
        waitFor(() -> weeks.getChildCount() > 0);
        assertEquals(View.VISIBLE, weeks.getVisibility());
        assertTrue(((InfiniteViewPager) weeks).getCurrentItem() > 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.daysGraph).getVisibility());
        ViewGroup firstPage = (ViewGroup) weeks.getChildAt(0);
        // The first child sits at the pager's scroll offset, so it is the page in view.
        assertEquals(weeks.getScrollX(), firstPage.getLeft());
        assertEquals("Wk 4", ((TextView) column(firstPage, 4).findViewById(R.id.dayTitle)).getText().toString());
        // Column 5 is hidden because only four weeks have begun.
        assertEquals(View.INVISIBLE, column(firstPage, 5).getVisibility());

        main.findViewById(R.id.daysButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.daysGraph).getVisibility());
        assertEquals(View.INVISIBLE, weeks.getVisibility());
        waitFor(() -> page(main.findViewById(R.id.daysGraph), "Week 4") != null);

        // Back on the screen in the weeks view, the reload shows the rebuilt days alone.
        main.findViewById(R.id.weeksButton).performClick();
        // Pausing and resuming triggers the reload. The weeks choice made just before is expected
        // not to survive it.
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.daysGraph).getVisibility());
        assertEquals(View.INVISIBLE, weeks.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGoalNotYetBegunOrWithoutKeyPointsStillOpensTheMainScreen() throws Exception {
        // The surgery is three days ahead: no week has begun.
        restartBackend(seed -> ((List<Map<String, Object>>) seed.get("injuries")).get(0).put("days_since_surgery", -3));
        // The backend now runs from the edited seed, and openMainScreen signs in to it before
        // loading.
        mainActivity main = openMainScreen();
        // With a negative day count, no week page is built and completion reads zero.
        assertNull(page(main.findViewById(R.id.daysGraph), "Week 1"));
        assertEquals("0% Complete", text(main, R.id.completionBarTitle));

        // A goal without key points draws no goal bars.
        PatientManager.getInstance().logOut();
        // restartBackend edits the shipped seed afresh, so days_since_surgery is back to its
        // shipped value here. The logOut before it drops the patient loaded from the previous
        // seed.
        restartBackend(seed -> ((List<Map<String, Object>>) seed.get("goals")).get(0).put("key_points", List.of()));
        main = openMainScreen();
        ViewGroup week4 = page(main.findViewById(R.id.daysGraph), "Week 4");
        // Week 4 exists again, which shows the shipped surgery day is back, yet today's column has
        // no goal view.
        assertNull(column(week4, 4).findViewById(R.id.dayGoal));
    }

    @Test
    public void logOutClearsTheTokenAndThePatientAndOpensLogin() {
        mainActivity main = openMainScreen();
        ListView menu = (ListView) main.findViewById(R.id.navLV);
        // Row 8 is the Log Out item; the click passes both position and id as 8, with no view.
        menu.performItemClick(null, 8, 8);

        assertEquals("", SettingsManager.getInstance().accessToken);
        assertNull(PatientManager.getInstance().currentPatient);
        // The started activity is read without waiting, so the login screen must start during the
        // click itself.
        assertEquals(login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
