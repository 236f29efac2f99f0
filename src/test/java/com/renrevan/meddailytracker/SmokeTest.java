package com.renrevan.meddailytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        login a = Robolectric.buildActivity(login.class).setup().get();
        a.findViewById(R.id.signInButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your email and password.", ((TextView) a.findViewById(R.id.loginMessage)).getText().toString());
        moreInformation m = Robolectric.buildActivity(moreInformation.class).setup().get();
        goals g;
    }
}
