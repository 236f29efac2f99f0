/*
 * Models a user's profile, body measurements and contact links, and supplies the SQLite table that
 * stores them. The twelve-argument constructor copies values straight into public fields without
 * checks. SQL_CREATE_ENTRIES builds a CREATE TABLE statement from the UserTable constants at class
 * load, with date_of_birth as DATE and every other value column as TEXT, even for the Double and
 * Integer fields.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class User {
    public String user_id = null;
    public String first_name = null;
    public String last_name = null;
    public String email = null;
    public Double height = null;
    public Double weight = null;
    public Date date_of_birth = null;
    public String gender = null;
    /**
     * Leg lengths are nullable Doubles; KneeExtensionEvent.setMeasurementForHeight takes a lower
     * leg length as a plain double, so a null here must be handled before passing it, since
     * unboxing null throws.
     */
    public Double upper_leg_length = null;
    public Double lower_leg_length = null;
    public Integer phone_number = null;
    public Integer address_id = null;

    public User () {

    }

    /**
     * Parameters are in alphabetical order (address_id first, weight last), not field order;
     * several share a type, such as the Doubles height, lower_leg_length, upper_leg_length and
     * weight, so a misplaced argument compiles without error.
     */
    public User(Integer address_id, Date date_of_birth, String email, String first_name, String gender, Double height, String last_name, Double lower_leg_length, Integer phone_number, Double upper_leg_length, String user_id, Double weight) {
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.height = height;
        this.weight = weight;
        this.date_of_birth = date_of_birth;
        this.gender = gender;
        this.upper_leg_length = upper_leg_length;
        this.lower_leg_length = lower_leg_length;
        this.phone_number = phone_number;
        this.address_id = address_id;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DATE";
    /**
     * Thirteen columns: _ID, then the twelve fields in field order; only date_of_birth uses DATE.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + UserTable.TABLE_NAME + " (" +
                    UserTable._ID + " INTEGER PRIMARY KEY," +
                    UserTable.COLUMN_NAME_USER_ID + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_FIRST_NAME + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_HEIGHT + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_WEIGHT + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_DATE_OF_BIRTH + DATE_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_GENDER + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_UPPER_LEG_LENGTH + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_LOWER_LEG_LENGTH + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    UserTable.COLUMN_NAME_ADDRESS_ID + TEXT_TYPE +
            " )";

    public static abstract class UserTable implements BaseColumns {
        /**
         * The table is named UserTable, not User, so SQL must use this constant rather than the
         * class name.
         */
        public static final String TABLE_NAME = "UserTable";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_FIRST_NAME = "first_name";
        public static final String COLUMN_NAME_LAST_NAME = "last_name";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_HEIGHT = "height";
        public static final String COLUMN_NAME_WEIGHT = "weight";
        public static final String COLUMN_NAME_DATE_OF_BIRTH = "date_of_birth";
        public static final String COLUMN_NAME_GENDER = "gender";
        public static final String COLUMN_NAME_UPPER_LEG_LENGTH = "upper_leg_length";
        public static final String COLUMN_NAME_LOWER_LEG_LENGTH = "lower_leg_length";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_NAME_ADDRESS_ID = "address_id";
    }
}
