/*
 * Holds a goal's duration and measurement with its goal and injury ids, together with the SQLite
 * CREATE TABLE string built from the GoalTable constants when the class loads.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

public class Goal {
    public Integer duration = null;
    public String goal_id = null;
    public Integer measurement = null;
    public String injury_id = null;

    public Goal () {

    }

    /**
     * Argument order is duration, injury_id, goal_id, measurement, which is not the field order,
     * so swapping the two String ids compiles silently.
     */
    public Goal(Integer duration, String injury_id, String goal_id, Integer measurement) {
        this.duration = duration;
        this.goal_id = goal_id;
        this.measurement = measurement;
        this.injury_id = injury_id;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * duration and measurement are Integer fields, but their columns are TEXT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + GoalTable.TABLE_NAME + " (" +
                    GoalTable._ID + " INTEGER PRIMARY KEY," +
                    GoalTable.COLUMN_NAME_DURATION + TEXT_TYPE + COMMA_SEP +
                    GoalTable.COLUMN_NAME_GOAL_ID + TEXT_TYPE + COMMA_SEP +
                    GoalTable.COLUMN_NAME_MEASUREMENT + TEXT_TYPE + COMMA_SEP +
                    GoalTable.COLUMN_NAME_INJURY_ID + TEXT_TYPE +
            " )";

    public static abstract class GoalTable implements BaseColumns {
        public static final String TABLE_NAME = "Goal";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_GOAL_ID = "goal_id";
        public static final String COLUMN_NAME_INJURY_ID = "injury_id";
        public static final String COLUMN_NAME_MEASUREMENT = "measurement";
    }
}
