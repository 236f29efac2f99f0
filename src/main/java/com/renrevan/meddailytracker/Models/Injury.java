/*
 * Records one injury with its surgery date, pre-surgery extension and flexion, and ids linking it
 * to a patient, surgeon, doctor and type, plus the SQLite schema for it. Unlike most models here
 * it has only a no-argument constructor, so callers fill the public fields one by one.
 * SQL_CREATE_ENTRIES is assembled from the InjuryTable constants at class load.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class Injury {
    public Date date_of_surgery = null;
    public String injury_id = null;
    public String patient_id = null;
    /**
     * Primitive floats default to 0 rather than null, so an unset value cannot be told apart from
     * a measured 0.
     */
    public float pre_surgery_extension = 0;
    public float pre_surgery_flexion = 0;
    public String procedure_used = null;
    public String product_used = null;
    public String surgeon_id = null;
    public String doctor_id = null;
    /**
     * type_id is an Integer, while InjuryType keys its rows by the String injury_type_id.
     */
    public Integer type_id = null;

    public Injury () {

    }

    private static final String COMMA_SEP = ",";
    private static final String DATE_TYPE = " DATE";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Eleven columns: _ID, then date_of_surgery as DATE and the nine others as TEXT, listed
     * alphabetically rather than in field order, so reads by column index must follow this string.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + InjuryTable.TABLE_NAME + " (" +
                    InjuryTable._ID + " INTEGER PRIMARY KEY," +
                    InjuryTable.COLUMN_NAME_DATE_OF_SURGERY + DATE_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_DOCTOR_ID + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_INJURY_ID + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_PATIENT_ID + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_PRE_SURGERY_EXTENSION + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_PRE_SURGERY_FLEXION + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_PROCEDURE_USED + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_PRODUCT_USED + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_SURGEON_ID + TEXT_TYPE + COMMA_SEP +
                    InjuryTable.COLUMN_NAME_TYPE_ID + TEXT_TYPE +
            " )";

    public static abstract class InjuryTable implements BaseColumns {
        public static final String TABLE_NAME = "Injury";
        public static final String COLUMN_NAME_DATE_OF_SURGERY = "date_of_surgery";
        public static final String COLUMN_NAME_DOCTOR_ID = "doctor_id";
        public static final String COLUMN_NAME_INJURY_ID = "injury_id";
        public static final String COLUMN_NAME_PATIENT_ID = "patient_id";
        public static final String COLUMN_NAME_PRE_SURGERY_EXTENSION = "pre_surgery_extension";
        public static final String COLUMN_NAME_PRE_SURGERY_FLEXION = "pre_surgery_flexion";
        public static final String COLUMN_NAME_PROCEDURE_USED = "procedure_used";
        public static final String COLUMN_NAME_PRODUCT_USED = "product_used";
        public static final String COLUMN_NAME_SURGEON_ID = "surgeon_id";
        public static final String COLUMN_NAME_TYPE_ID = "type_id";
    }
}
