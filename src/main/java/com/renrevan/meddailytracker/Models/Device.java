/*
 * Describes a paired device as a plain holder of public nullable fields, plus the SQLite schema
 * that stores it. SQL_CREATE_ENTRIES is built once, at class load, from the column names in
 * DeviceTable, so renaming a column there changes both the table definition and any query that
 * reads the same constant.
 */
package com.renrevan.meddailytracker.Models;

import android.provider.BaseColumns;

import java.util.Date;

public class Device {
    public Integer bluetooth_id = null;
    public Integer device_id = null;
    public Date last_synced = null;
    public String name = null;
    public Integer serial_number = null;

    public Device () {

    }

    /**
     * Arguments are copied straight into the fields with no checks; any of them may be null.
     */
    public Device(Integer bluetooth_id, Integer device_id, Date last_synced, String name, Integer serial_number) {
        this.bluetooth_id = bluetooth_id;
        this.device_id = device_id;
        this.name = name;
        this.serial_number = serial_number;
        this.last_synced = last_synced;
    }

    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * All five data columns are declared TEXT, including the Integer and Date ones, and follow the
     * _ID column supplied by BaseColumns.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + DeviceTable.TABLE_NAME + " (" +
                    DeviceTable._ID + " INTEGER PRIMARY KEY," +
                    DeviceTable.COLUMN_NAME_BLUETOOTH_ID + TEXT_TYPE + COMMA_SEP +
                    DeviceTable.COLUMN_NAME_DEVICE_ID + TEXT_TYPE + COMMA_SEP +
                    DeviceTable.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    DeviceTable.COLUMN_NAME_SERIAL_NUMBER + TEXT_TYPE + COMMA_SEP +
                    DeviceTable.COLUMN_NAME_LAST_SYNCED + TEXT_TYPE +
            " )";

    public static abstract class DeviceTable implements BaseColumns {
        public static final String TABLE_NAME = "Device";
        public static final String COLUMN_NAME_BLUETOOTH_ID = "bluetooth_id";
        public static final String COLUMN_NAME_DEVICE_ID = "device_id";
        public static final String COLUMN_NAME_LAST_SYNCED = "last_synced";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_SERIAL_NUMBER = "serial_number";
    }
}
