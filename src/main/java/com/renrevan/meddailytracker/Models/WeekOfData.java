/*
 * Groups one week of events, pain ratings and knee extension readings and answers per-day
 * questions about them. The two day finders share one pattern: getMidnight snaps startDate to
 * local midnight, a dayIndex offset in 24-hour steps picks a window, and the highest value inside
 * it wins. isDateInWeek and isNowInWeek test against the startDate and endDate fields, which must
 * be set first.
 */
package com.renrevan.meddailytracker.Models;

import com.renrevan.meddailytracker.Categories.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeekOfData {
    public Date endDate;
    public ArrayList <Event> events;
    public ArrayList <Event> goalEvents;
    public ArrayList <KneeExtensionEvent> kneeExtensionEvents;
    public ArrayList <PainEvent> painEvents;
    public Date startDate;
    public Integer startDayOfWeek;
    public Integer weekNum;

    public String description() {
        DateFormatter dateFormatter = new DateFormatter();
        String stringDate = dateFormatter.getFormatter().format(startDate);
        return "Week of data starting on " + stringDate;
    }

    public Date endDate() {
        Date endDate = new Date();
        // 7*24*60*60*1000 is 604,800,000 ms, which fits in int; this computed end is separate from
        // the endDate field read by isDateInWeek.
        endDate.setTime(startDate.getTime() + 7*24*60*60*1000);
        return endDate;
    }

    public Event findEventForDayIndex(Integer dayIndex) {
        Date beginning = getMidnight(this.startDate);

        Date thisDay = new Date();
        // The 24L keeps the product in long, since in int a dayIndex of 25 or more would overflow.
        // For dayIndex 2 the window starts 172,800,000 ms after midnight.
        thisDay.setTime(beginning.getTime() + dayIndex*24L*60*60*1000);
        Date theNextDay = new Date();
        theNextDay.setTime(thisDay.getTime() + 24*60*60*1000);
        ArrayList <Event> validEvents = new ArrayList<>();
        
        for (Event entity : this.events) {
            // Strict bounds exclude an event stamped exactly at the day's midnight.
            if (entity.timestamp.after(thisDay) && entity.timestamp.before(theNextDay))
                validEvents.add(entity);
        }

        // With no event above 0 in the window, a blank Event whose range_of_motion is null is
        // returned, never null; on a tie the first event found is kept.
        Double maxValue = 0.0;
        Event maxEntity = new Event();

        for (Event entity : validEvents) {
            if (entity.range_of_motion > maxValue) {
                maxValue = entity.range_of_motion;
                maxEntity = entity;
            }
        }
        return maxEntity;
    }

    public PainEvent findPainEventForDayIndex(Integer dayIndex) {
        Date beginning = getMidnight(this.startDate);

        Date thisDay = new Date();
        thisDay.setTime(beginning.getTime() + dayIndex*24L*60*60*1000);
        Date theNextDay = new Date();
        theNextDay.setTime(thisDay.getTime() + 24*60*60*1000);

        ArrayList <PainEvent> validEvents = new ArrayList <>();

        for (PainEvent entity : this.painEvents) {
            if (entity.timestamp.after(thisDay) && entity.timestamp.before(theNextDay))
                validEvents.add(entity);
        }

        // As above, a day with no rating above 0 yields a blank PainEvent whose pain and timestamp
        // are null.
        Integer maxValue = 0;
        PainEvent maxEntity = new PainEvent();

        for (PainEvent entity : validEvents) {
            if (entity.pain > maxValue) {
                maxValue = entity.pain;
                maxEntity = entity;
            }
        }
        return maxEntity;
    }

    /**
     * Clears the time fields in the default time zone of the new calendar.
     */
    public Date getMidnight (Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public Boolean isDateInWeek(Date date) {
        if (date.after(this.startDate) && date.before(this.endDate)) {
            return true;
        }
        return false;
    }

    public Boolean isNowInWeek() {
        Date now = new Date();
        return isDateInWeek(now);
    }
}
