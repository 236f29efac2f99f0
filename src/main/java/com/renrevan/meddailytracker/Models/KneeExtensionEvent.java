/*
 * Holds one knee extension reading and the SQLite table for it. setMeasurementForHeight derives an
 * angle from a measured height and the lower leg length and overwrites measurement with it, while
 * isFiller marks entries without a patient. SQL_CREATE_ENTRIES joins the KneeExtensionEventTable
 * names at class load, with timestamp as DATE.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class KneeExtensionEvent {
    public double measurement = 0;
    public String knee_extension_id = null;
    public String patient_id = null;
    public Date timestamp = null;

    public KneeExtensionEvent() {

    }

    public KneeExtensionEvent(double measurement, String knee_extension_id, String patient_id, Date timestamp) {
        this.measurement = measurement;
        this.knee_extension_id = knee_extension_id;
        this.patient_id = patient_id;
        this.timestamp = timestamp;
    }

    /**
     * Treats height as the side opposite the angle in a right triangle whose hypotenuse is the
     * lower leg: asin(height / length) in radians, converted to degrees. For height 9 and length
     * 18, asin(0.5) is about 0.5236 rad, giving 30 degrees. A ratio above 1 makes Math.asin return
     * NaN, which is then stored and returned.
     */
    public double setMeasurementForHeight(float height, double lowerLegLength) {
        // a lower leg length of 0 falls back to 18
        double radRangeOfMotion = Math.asin(height / (lowerLegLength == 0 ? 18 : lowerLegLength));
        double rangeOfMotion = (radRangeOfMotion * 180) / Math.PI;
        this.measurement = rangeOfMotion;
        return measurement;
    }

    /**
     * An entry with no patient_id counts as filler; any non-null id does not.
     */
    public boolean isFiller() {
        if (this.patient_id == null) return true;
        return false;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DATE";
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + KneeExtensionEventTable.TABLE_NAME + " (" +
                    KneeExtensionEventTable._ID + " INTEGER PRIMARY KEY," +
                    KneeExtensionEventTable.COLUMN_NAME_MEASUREMENT + TEXT_TYPE + COMMA_SEP +
                    KneeExtensionEventTable.COLUMN_NAME_KNEE_EXTENSION_ID + TEXT_TYPE + COMMA_SEP +
                    KneeExtensionEventTable.COLUMN_NAME_PATIENT_ID + TEXT_TYPE + COMMA_SEP +
                    KneeExtensionEventTable.COLUMN_NAME_TIMESTAMP + DATE_TYPE +
            " )";

    public static abstract class KneeExtensionEventTable implements BaseColumns {
        public static final String TABLE_NAME = "KneeExtensionEvent";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
        public static final String COLUMN_NAME_KNEE_EXTENSION_ID = "knee_extension_id";
        public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
}
