/*
 * Holds one pain rating with its id, patient id and timestamp, plus the SQLite table definition
 * assembled from PainEventTable at class load. WeekOfData reads pain and timestamp to pick the
 * highest rating for each day.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class PainEvent {
    public String pain_event_id = null;
    public String patient_id = null;
    /**
     * Must be non-null for any event WeekOfData compares, since it is unboxed in the > test.
     */
    public Integer pain = null;
    public Date timestamp = null;

    public PainEvent () {

    }

    /**
     * Parameters list pain first, unlike the field order.
     */
    public PainEvent(Integer pain, String pain_event_id, String patient_id, Date timestamp) {
        this.pain = pain;
        this.pain_event_id = pain_event_id;
        this.patient_id = patient_id;
        this.timestamp = timestamp;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DATE";
    /**
     * pain is an Integer field but its column is TEXT; only timestamp is declared DATE.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PainEventTable.TABLE_NAME + " (" +
                    PainEventTable._ID + " INTEGER PRIMARY KEY," +
                    PainEventTable.COLUMN_NAME_PAIN + TEXT_TYPE + COMMA_SEP +
                    PainEventTable.COLUMN_NAME_PAIN_EVENT_ID + TEXT_TYPE + COMMA_SEP +
                    PainEventTable.COLUMN_NAME_PATIENT_ID + TEXT_TYPE + COMMA_SEP +
                    PainEventTable.COLUMN_NAME_TIMESTAMP + DATE_TYPE +
            " )";

    public static abstract class PainEventTable implements BaseColumns {
        public static final String TABLE_NAME = "PainEvent";
        public static final String COLUMN_NAME_PAIN = "pain";
        public static final String COLUMN_NAME_PAIN_EVENT_ID = "pain_event_id";
        public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
}
