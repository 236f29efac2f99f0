/*
 * Pairs an injury type's id and name with the SQLite definition of a three-column table, built
 * from InjuryTypeTable at class load.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class InjuryType {
    public String injury_type_id = null;
    public String name = null;

    public InjuryType () {

    }

    /**
     * Both arguments are stored unchecked; either may be null.
     */
    public InjuryType(String injury_type_id, String name) {
        this.injury_type_id = injury_type_id;
        this.name = name;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + InjuryTypeTable.TABLE_NAME + " (" +
                    InjuryTypeTable._ID + " INTEGER PRIMARY KEY," +
                    InjuryTypeTable.COLUMN_NAME_INJURY_TYPE_ID + TEXT_TYPE + COMMA_SEP +
                    InjuryTypeTable.COLUMN_NAME_NAME + TEXT_TYPE +
            " )";

    /**
     * Column constants used by SQL_CREATE_ENTRIES and by any code reading or writing InjuryType
     * rows; _ID comes from BaseColumns.
     */
    public static abstract class InjuryTypeTable implements BaseColumns {
        public static final String TABLE_NAME = "InjuryType";
        public static final String COLUMN_NAME_INJURY_TYPE_ID = "injury_type_id";
        public static final String COLUMN_NAME_NAME = "name";
    }
}
