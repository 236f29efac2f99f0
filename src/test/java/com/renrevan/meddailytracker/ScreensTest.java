/*
 * Checks the simple screens and the sliding navigation menu. The text-only screens must show their
 * title and text, and each menu row must open the screen listed in ROWS from three different host
 * screens. The main screen's menu must open from the first options item and close on the sync row.
 * Each host's menu must be shut after launch and again after returning.
 */
package com.renrevan.meddailytracker;

import static com.renrevan.meddailytracker.MainScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {

    /**
     * The screen each row of nav_items opens, in order.
     */
    private static final Class<?>[] ROWS = {mainActivity.class, mainActivity.class, reportPainLevel.class,
            reportKneeExtension.class, documents.class, goals.class, moreInformation.class, question.class, login.class};

    @Test
    public void thePlainTextScreensShowTheirText() {
        moreInformation information = Robolectric.buildActivity(moreInformation.class).setup().get();
        assertEquals("More Information", information.getTitle());
        assertTrue(shows(information, "Measure your knee"));
        question questions = Robolectric.buildActivity(question.class).setup().get();
        assertEquals("Questions", questions.getTitle());
        assertTrue(shows(questions, "Questions about your recovery?"));
    }

    private static boolean shows(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The check needs exactly one match, and that one shown, so text that is hidden or
        // repeated in the layout fails it.
        return found.size() == 1 && found.get(0).isShown();
    }

    @Test
    public void eachMenuRowOpensTheScreenItNames() {
        openMainScreen();
        // Keeps the token from the main screen's sign-in so that each row can start signed in.
        String token = SettingsManager.getInstance().accessToken;
        for (Class<? extends Activity> screenClass : java.util.List.of(documents.class, goals.class, reportKneeExtension.class)) {
            for (int row = 0; row < ROWS.length; row++) {
                // The token is restored before every row because row 8 clears it. A fresh host
                // screen is opened so each click starts from the same state.
                SettingsManager.getInstance().accessToken = token;
                Activity screen = open(screenClass).get();
                ListView menu = (ListView) screen.findViewById(R.id.navLV);
                // Confirms that the last row is Log Out before the clicks rely on positions.
                assertEquals("Log Out", menu.getAdapter().getItem(8));
                menu.performItemClick(null, row, row);

                Intent opened = shadowOf(screen).getNextStartedActivity();
                // The message names the host and the row, so a failure points at the exact
                // combination.
                assertEquals(screenClass.getSimpleName() + " row " + row, ROWS[row].getName(), opened.getComponent().getClassName());
                assertEquals(row == 1, opened.getBooleanExtra("shouldSync", false));
                assertEquals(row == 8, SettingsManager.getInstance().accessToken.isEmpty());
            }
        }
    }

    @Test
    public void theMainScreensMenuOpensTheOtherScreensAndTheSettingsItemTogglesIt() {
        // Bluetooth is switched on in the shadow so that the sync row is expected to show the
        // ready message rather than the Bluetooth request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mainActivity main = openMainScreen();
        ListView menu = (ListView) main.findViewById(R.id.navLV);
        View slidingMenu = (View) menu.getParent();
        assertEquals(View.GONE, slidingMenu.getVisibility());
        // Options item 0 toggles the sliding menu, which is the ListView's parent.
        shadowOf(main).clickMenuItem(0);
        assertEquals(View.VISIBLE, slidingMenu.getVisibility());

        // Rows 2 to 7 each start their own screen from the main screen.
        for (int row = 2; row < 8; row++) {
            menu.performItemClick(null, row, row);
            assertEquals(ROWS[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 1 stays on this screen: it closes the menu and shows the ready banner.
        menu.performItemClick(null, 1, 1);
        assertEquals(View.GONE, slidingMenu.getVisibility());
        assertEquals("Ready to Sync!", text(main, R.id.one_line));
    }

    @Test
    public void aScreensMenuShutsAfterLaunchStaysShutOnReturnAndTheSettingsItemOpensIt() {
        openMainScreen();
        for (Class<? extends Activity> screenClass : java.util.List.of(documents.class, goals.class, reportKneeExtension.class)) {
            ActivityController<? extends Activity> controller = open(screenClass);
            Activity screen = controller.get();
            View slidingMenu = (View) screen.findViewById(R.id.navLV).getParent();
            // Advancing the looper clock 300 ms lets any menu animation settle before visibility
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(View.GONE, slidingMenu.getVisibility());
            // A full stop and restart stands for leaving the screen and coming back; the menu must
            // still be GONE afterwards.
            controller.pause().stop().restart().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(screenClass.getSimpleName(), View.GONE, slidingMenu.getVisibility());
            shadowOf(screen).clickMenuItem(0);
            assertEquals(View.VISIBLE, slidingMenu.getVisibility());
        }
    }
}
