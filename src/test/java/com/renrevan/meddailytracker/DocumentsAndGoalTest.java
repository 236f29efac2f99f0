/*
 * Robolectric tests against the test server set up by ServerTestBase. The first signs in, waits
 * for the document list, taps the second entry and follows the intent into documentViewer to check
 * which URL its WebView loaded. The second opens the goal screen and checks that the seek bars
 * show the server's goal. It then changes the goal and confirms that the server stored it. Finally
 * it swaps in a token the server refuses, repeats the change and checks that the error banner
 * appears and where it sits after two more seconds.
 */
package com.renrevan.meddailytracker;

import static com.renrevan.meddailytracker.MainScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renrevan.meddailytracker.Managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Runs the Android code on the JVM with shadowed framework classes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsAndGoalTest extends ServerTestBase {

    @Test
    public void theDocumentListOpensTheTappedDocument() {
        signIn();
        // setup takes the activity through create, start and resume.
        documents screen = Robolectric.buildActivity(documents.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.documentListView);
        // The list is filled after a background request, so its adapter is null until then.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home exercises.pdf", list.getAdapter().getItem(0));
        assertEquals("Wound care.pdf", list.getAdapter().getItem(1));

        // Position 1 is the second entry, "Wound care.pdf".
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(documentViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/files/wound-care.pdf", opened.getStringExtra("pdfURL"));

        documentViewer viewer = Robolectric.buildActivity(documentViewer.class, opened).setup().get();
        // documentViewer sets a bare WebView as its content, so the WebView is the only child of
        // the content frame.
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8080/files/wound-care.pdf", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theGoalScreenShowsTheGoalAndChangeStoresIt() throws Exception {
        openMainScreen();
        goals screen = Robolectric.buildActivity(goals.class).setup().get();
        SeekBar rangeOfMotion = (SeekBar) screen.findViewById(R.id.rangeOfMotionSeekBar);
        SeekBar timeline = (SeekBar) screen.findViewById(R.id.timelineSeekBar);
        // The bars start at the goal the server returned.
        assertEquals(120, rangeOfMotion.getProgress());
        assertEquals(90, timeline.getProgress());

        rangeOfMotion.setProgress(130);
        timeline.setProgress(100);
        screen.findViewById(R.id.changeButton).performClick();
        waitFor(() -> text(screen, R.id.one_line).equals("Successfully changed goal!"));

        List<Map<String, Object>> goals = onServer("goals");
        assertEquals(130.0, goals.get(0).get("measurement"));
        assertEquals(100.0, goals.get(0).get("duration"));

        // A server that refuses the change gets the error banner, which stays its own 2.5 s even
        // when the first banner was tapped away just before.
        View alert = screen.findViewById(R.id.goal_alert);
        // Tapping dismisses the success banner before the error is triggered.
        alert.performClick();
        // The server rejects this token, so the next PUT fails.
        SettingsManager.getInstance().accessToken = "not-a-token";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.changeButton).performClick();
        waitFor(() -> text(screen, R.id.two_line).startsWith("The goal was not successfully put."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(alert.getHeight(), alert.getTranslationY(), 0);
    }
}
