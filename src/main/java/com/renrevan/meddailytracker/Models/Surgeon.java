/*
 * Holds a surgeon's first name, last name and id, which Injury refers to through surgeon_id,
 * together with the SQLite CREATE TABLE statement built from SurgeonTable when the class loads.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class Surgeon {
    public String first_name = null;
    public String last_name = null;
    public String surgeon_id = null;

    public Surgeon () {

    }

    /**
     * Values are assigned as given; the argument order matches the field order.
     */
    public Surgeon(String first_name, String last_name, String surgeon_id) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.surgeon_id = surgeon_id;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Creates four columns: the BaseColumns _ID integer primary key, then first_name, last_name
     * and surgeon_id as TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SurgeonTable.TABLE_NAME + " (" +
                    SurgeonTable._ID + " INTEGER PRIMARY KEY," +
                    SurgeonTable.COLUMN_NAME_FIRST_NAME + TEXT_TYPE + COMMA_SEP +
                    SurgeonTable.COLUMN_NAME_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    SurgeonTable.COLUMN_NAME_SURGEON_ID + TEXT_TYPE +
            " )";

    public static abstract class SurgeonTable implements BaseColumns {
        public static final String TABLE_NAME = "Surgeon";
        public static final String COLUMN_NAME_FIRST_NAME = "first_name";
        public static final String COLUMN_NAME_LAST_NAME = "last_name";
        public static final String COLUMN_NAME_SURGEON_ID = "surgeon_id";
    }
}
