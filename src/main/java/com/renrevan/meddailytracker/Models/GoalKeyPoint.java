/*
 * Represents one key point as two Double percentages, paired with the SQLite table definition that
 * SQL_CREATE_ENTRIES builds from GoalKeyPointTable at class load.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class GoalKeyPoint {
    public Double percent_on_timeline = null;
    public Double percent_of_goal = null;

    public GoalKeyPoint () {

    }

    /**
     * Both values are stored as given; nothing checks that they lie within any range.
     */
    public GoalKeyPoint(Double percent_on_timeline, Double percent_of_goal) {
        this.percent_on_timeline = percent_on_timeline;
        this.percent_of_goal = percent_of_goal;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Produces a three-column table: the BaseColumns _ID primary key, then percent_on_timeline and
     * percent_of_goal as TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + GoalKeyPointTable.TABLE_NAME + " (" +
                    GoalKeyPointTable._ID + " INTEGER PRIMARY KEY," +
                    GoalKeyPointTable.COLUMN_NAME_PERCENT_ON_TIMELINE + TEXT_TYPE + COMMA_SEP +
                    GoalKeyPointTable.COLUMN_NAME_PERCENT_OF_GOAL + TEXT_TYPE +
            " )";

    public static abstract class GoalKeyPointTable implements BaseColumns {
        public static final String TABLE_NAME = "GoalKeyPoint";
        public static final String COLUMN_NAME_PERCENT_ON_TIMELINE = "percent_on_timeline";
        public static final String COLUMN_NAME_PERCENT_OF_GOAL = "percent_of_goal";
    }
}
