package com.renrevan.meddailytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrevan.meddailytracker.Managers.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    /**
     * Fills both fields on a fresh login screen and clicks sign in. Any server request then runs
     * in the background, so callers wait for its effect.
     */
    private login signIn(String email, String password) {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.signInButton).performClick();
        return screen;
    }

    private static String message(login screen) {
        return ((TextView) screen.findViewById(R.id.loginMessage)).getText().toString();
    }

    @Test
    public void signingInKeepsTheTokenAndOpensTheMainScreen() {
        login screen = signIn("pat@example.com", "knee2026");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(mainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // ServerTestBase clears the token before each test, so a non-empty value here can only
        // come from this sign-in.
        assertFalse(SettingsManager.getInstance().accessToken.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedOrMissingCredentialsShowAMessageAndGiveNoToken() {
        login refused = signIn("pat@example.com", "wrong");
        // The refusal arrives after the server answers, so the test waits for the message prefix
        // before checking that no screen started.
        waitFor(() -> message(refused).startsWith("The email or password is incorrect"));
        assertNull(shadowOf(refused).getNextStartedActivity());

        login empty = signIn("pat@example.com", "");
        // An empty password is rejected at once: the message is already set when the click
        // returns, with no wait.
        assertEquals("Please enter your email and password.", message(empty));
        // Neither attempt set a token, so it is still the empty string set up before the test.
        assertEquals("", SettingsManager.getInstance().accessToken);
    }

    @Test
    public void theExpiredExtraSaysTheSessionExpired() {
        Intent intent = new Intent().putExtra("showExpiredMessage", true);
        login screen = Robolectric.buildActivity(login.class, intent).setup().get();

        assertEquals("Your session has expired. Please sign in again.", message(screen));
    }
}
