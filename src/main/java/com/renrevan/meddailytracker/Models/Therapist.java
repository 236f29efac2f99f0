/*
 * Holds a therapist's email, names and id alongside the SQLite definition of their table, which
 * SQL_CREATE_ENTRIES assembles from the TherapistTable constants when the class loads.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class Therapist {
    public String email = null;
    public String first_name = null;
    public String last_name = null;
    public String therapist_id = null;

    public Therapist () {

    }

    /**
     * email comes first in the arguments, matching the field order; nothing is validated.
     */
    public Therapist(String email, String first_name, String last_name, String therapist_id) {
        this.email = email;
        this.first_name = first_name;
        this.last_name = last_name;
        this.therapist_id = therapist_id;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Five columns: _ID as INTEGER PRIMARY KEY from BaseColumns, then email, first_name, last_name
     * and therapist_id, each TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TherapistTable.TABLE_NAME + " (" +
                    TherapistTable._ID + " INTEGER PRIMARY KEY," +
                    TherapistTable.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    TherapistTable.COLUMN_NAME_FIRST_NAME + TEXT_TYPE + COMMA_SEP +
                    TherapistTable.COLUMN_NAME_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    TherapistTable.COLUMN_NAME_THERAPIST_ID + TEXT_TYPE +
            " )";

    /**
     * These names serve both table creation and queries, so a change here changes the schema.
     */
    public static abstract class TherapistTable implements BaseColumns {
        public static final String TABLE_NAME = "Therapist";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_FIRST_NAME = "first_name";
        public static final String COLUMN_NAME_LAST_NAME = "last_name";
        public static final String COLUMN_NAME_THERAPIST_ID = "therapist_id";
    }
}
