/*
 * Unit checks of small pieces, run without the server. They cover WeekOfData's per-day search for
 * the highest range of motion and the highest pain, its date range and description, the degree
 * formatter, and the alert banner's choice between its one-line and two-line text views.
 */
package com.renrevan.meddailytracker;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevan.meddailytracker.Models.Event;
import com.renrevan.meddailytracker.Models.PainEvent;
import com.renrevan.meddailytracker.Models.WeekOfData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * One hour in milliseconds; the day offsets below are built from it.
     */
    private static final long HOUR = 3600000L;

    /**
     * Builds a bare Event that carries only what the day search reads: time and range of motion.
     */
    private static Event event(Date at, double rangeOfMotion) {
        Event event = new Event();
        event.timestamp = at;
        event.range_of_motion = rangeOfMotion;
        return event;
    }

    private static PainEvent pain(Date at, int level) {
        PainEvent painEvent = new PainEvent();
        painEvent.timestamp = at;
        painEvent.pain = level;
        return painEvent;
    }

    @Test
    public void aWeekFindsEachDaysHighestEventAndPain() {
        WeekOfData week = new WeekOfData();
        // GregorianCalendar months count from zero. The start is mid-afternoon, and offsets below
        // are taken from getMidnight of it rather than from the start itself.
        week.startDate = new GregorianCalendar(2026, 11, 7, 15, 0).getTime();
        Date midnight = week.getMidnight(week.startDate);
        // 48 hours plus 9 from midnight is nine in the morning of day index 2, with the first day
        // counted as 0.
        Date dayTwoMorning = new Date(midnight.getTime() + 48 * HOUR + 9 * HOUR);
        Event best = event(dayTwoMorning, 95.0);
        week.events = new ArrayList<>();
        week.events.add(event(dayTwoMorning, 80.0));
        week.events.add(best);
        // Adding 24 hours moves this event to day index 3, so its 120 must not win day 2.
        week.events.add(event(new Date(dayTwoMorning.getTime() + 24 * HOUR), 120.0));
        // Exactly midnight falls into neither day.
        week.events.add(event(new Date(midnight.getTime() + 48 * HOUR), 130.0));
        week.painEvents = new ArrayList<>();
        week.painEvents.add(pain(dayTwoMorning, 3));
        PainEvent worst = pain(new Date(dayTwoMorning.getTime() + HOUR), 7);
        week.painEvents.add(worst);

        // Of 80, 95 and the excluded 130, day 2 returns the very object that holds 95.
        assertSame(best, week.findEventForDayIndex(2));
        assertSame(worst, week.findPainEventForDayIndex(2));
        // A day with no events still gives an Event whose range of motion is null, rather than
        // null itself.
        assertNull(week.findEventForDayIndex(1).range_of_motion);
        // Pain works the same way: an empty day gives a PainEvent whose pain is null.
        assertNull(week.findPainEventForDayIndex(4).pain);
        assertEquals("Week of data starting on Dec 7, 2026", week.description());
    }

    @Test
    public void nowIsInTheWeekOnlyBetweenItsBounds() {
        WeekOfData week = new WeekOfData();
        week.startDate = new Date(System.currentTimeMillis() - 24 * HOUR);
        // endDate is derived from startDate, so the field is stored again after each change of
        // start to keep the two in step.
        week.endDate = week.endDate();
        assertTrue(week.isNowInWeek());
        week.startDate = new Date(System.currentTimeMillis() - 8 * 24 * HOUR);
        week.endDate = week.endDate();
        // A start eight days back gives a range that has already ended.
        assertFalse(week.isNowInWeek());
    }

    @Test
    public void degreesGetTheDegreeSign() {
        // The float prints with one decimal, followed by the degree sign.
        assertEquals("45.0\u00b0", new DegreeValueFormatter().getFormattedValue(45f));
    }

    @Test
    public void theBannerAsksForBluetoothOnItsSecondLine() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        // The banner is inflated against the parent without attaching, so it gets layout params
        // suited to the parent. It is then added by hand.
        Alert alert = (Alert) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.alert, parent, false);
        parent.addView(alert);
        alert.turnOnBluetooth();
        // The Bluetooth request uses the second line and hides the first.
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.one_line).getVisibility());
        assertEquals("Please turn on your bluetooth before attempting to sync.", ((TextView) alert.findViewById(R.id.two_line)).getText().toString());
        alert.syncingWithDevice();
        assertEquals("Syncing with device...", ((TextView) alert.findViewById(R.id.one_line)).getText().toString());
        // A message after the Bluetooth one is on the first line again.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.one_line).getVisibility());
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.two_line).getVisibility());
        alert.turnOnBluetooth();
        // readyToSync after turnOnBluetooth shows that a later message switches the lines back.
        alert.readyToSync();
        assertEquals(View.VISIBLE, alert.findViewById(R.id.one_line).getVisibility());
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.two_line).getVisibility());
    }
}
