/*
 * Models one measured motion event and the SQLite table that stores it. Fields are public and
 * filled directly by callers; SQL_CREATE_ENTRIES joins the EventTable names into a CREATE TABLE
 * statement at class load, with every value column typed TEXT except timestamp, which is DATE.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class Event {
    public String device_id = null;
    public String event_id = null;
    /**
     * extension and flexion start at 0.0 rather than null, unlike the other fields.
     */
    public Double extension = 0.0;
    public Double flexion = 0.0;
    public Integer is_goal = null;
    public String patient_id = null;
    /**
     * Unboxed in the comparison in WeekOfData.findEventForDayIndex, so any event falling inside
     * the searched day must have this set.
     */
    public Double range_of_motion = null;
    /**
     * Compared with strict after/before bounds when WeekOfData picks events by day.
     */
    public Date timestamp = null;

    public Event () {

    }

    public Event(String device_id, String event_id, Integer extension, Integer flexion, Integer is_goal, String patient_id, Integer range_of_motion, Date timestamp) {

    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DATE";
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + EventTable.TABLE_NAME + " (" +
                    EventTable._ID + " INTEGER PRIMARY KEY," +
                    EventTable.COLUMN_NAME_DEVICE_ID + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_EVENT_ID + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_EXTENSION + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_FLEXION + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_IS_GOAL + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_PATIENT_ID + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_RANGE_OF_MOTION + TEXT_TYPE + COMMA_SEP +
                    EventTable.COLUMN_NAME_TIMESTAMP + DATE_TYPE +
            " )";

    /**
     * Column names here must match those in SQL_CREATE_ENTRIES; TABLE_NAME is the same string as
     * the class name.
     */
    public static abstract class EventTable implements BaseColumns {
        public static final String TABLE_NAME = "Event";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_EVENT_ID = "event_id";
        public static final String COLUMN_NAME_EXTENSION = "extension";
        public static final String COLUMN_NAME_FLEXION = "flexion";
        public static final String COLUMN_NAME_IS_GOAL = "is_goal";
        public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
        public static final String COLUMN_NAME_RANGE_OF_MOTION = "range_of_motion";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
}
