/*
 * Keeps a local SQLite copy of the app's records and converts between table rows and the model
 * objects. Each record kind has three methods: a read method that queries every row of its table
 * in a fixed sort order and builds a fresh list, a save method that empties the table and inserts
 * the given list, and a delete method that empties the table. Dates are written as milliseconds
 * through dateToUnix and rebuilt through unixToDate. Events and goals share the Event table and
 * are told apart by the is_goal column. Each read and save method closes the database handle
 * before it returns, so the next call opens the file again.
 */
package com.renrevan.meddailytracker.Managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrevan.meddailytracker.Models.Device;
import com.renrevan.meddailytracker.Models.Document;
import com.renrevan.meddailytracker.Models.Event;
import com.renrevan.meddailytracker.Models.Goal;
import com.renrevan.meddailytracker.Models.GoalKeyPoint;
import com.renrevan.meddailytracker.Models.Injury;
import com.renrevan.meddailytracker.Models.InjuryType;
import com.renrevan.meddailytracker.Models.KneeExtensionEvent;
import com.renrevan.meddailytracker.Models.PainEvent;
import com.renrevan.meddailytracker.Models.Surgeon;
import com.renrevan.meddailytracker.Models.Therapist;
import com.renrevan.meddailytracker.Models.User;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * As a SQLiteOpenHelper, it builds the schema through onCreate the first time the file is opened
 * and migrates it through onUpgrade when DATABASE_VERSION is higher than the version stored in the
 * file. getReadableDatabase and getWritableDatabase return the helper's cached handle. Because the
 * methods below close that handle, the next call reopens it.
 */
public class DBManager extends SQLiteOpenHelper {
    /**
     * Log tag used by the catch blocks that report a failed database open.
     */
    public static final String TAG = DBManager.class.getSimpleName();
    /**
     * The version is stored in the database file. Raising it makes the platform call onUpgrade
     * with the old number on the next open, so each increase needs a matching guarded step there.
     * onUpgrade creates the KneeExtensionEvent table for any file below version 2.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "MedTrack.db";

    /**
     * No cursor factory is passed, so the platform's default cursors are used. The file is not
     * opened here; that happens on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet, and builds all twelve tables directly
     * at the current version, so a fresh install never goes through onUpgrade. Under SQLite's type
     * rules, columns declared TEXT turn stored numbers into text, while DATE columns get numeric
     * affinity and keep integer timestamps as integers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Writes a locale value into android_metadata, the table the Android database layer keeps
        // for locale, before any of the app's own tables exist.
        db.execSQL("INSERT INTO android_metadata VALUES ('en_us')");
        // Format: Collection name (columns)
        db.execSQL("CREATE TABLE Device (_id INTEGER PRIMARY KEY," +
                "bluetooth_id TEXT," +
                "device_id TEXT," +
                "name TEXT," +
                "serial_number TEXT," +
                "last_synced TEXT )");

        db.execSQL("CREATE TABLE Document (_id INTEGER PRIMARY KEY," +
                "document_id TEXT," +
                "filename TEXT," +
                "patient_id TEXT," +
                "url TEXT )");

        // Holds both plain events and goals. A row with is_goal 0 is returned by getAllEvents, and
        // a row with is_goal 1 by getAllGoals. timestamp is DATE, so the millisecond count from
        // dateToUnix is stored as an integer.
        db.execSQL("CREATE TABLE Event (_id INTEGER PRIMARY KEY," +
                "device_id TEXT," +
                "event_id TEXT," +
                "extension TEXT," +
                "flexion TEXT," +
                "is_goal TEXT," +
                "patient_id TEXT," +
                "range_of_motion TEXT," +
                "timestamp DATE )");

        db.execSQL("CREATE TABLE Goal (_id INTEGER PRIMARY KEY," +
                "duration TEXT," +
                "goal_id TEXT," +
                "measurement TEXT," +
                "injury_id TEXT )");

        // Both percentages are doubles stored in TEXT columns. They therefore come back in text
        // order, not numeric order, when sorted.
        db.execSQL("CREATE TABLE GoalKeyPoint (_id INTEGER PRIMARY KEY," +
                "percent_on_timeline TEXT," +
                "percent_of_goal TEXT )");

        db.execSQL("CREATE TABLE Injury (_id INTEGER PRIMARY KEY," +
                "date_of_surgery DATE," +
                "doctor_id TEXT," +
                "injury_id TEXT," +
                "patient_id TEXT," +
                "pre_surgery_extension TEXT," +
                "pre_surgery_flexion TEXT," +
                "procedure_used TEXT," +
                "product_used TEXT," +
                "surgeon_id TEXT," +
                "type_id TEXT )");

        db.execSQL("CREATE TABLE InjuryType (_id INTEGER PRIMARY KEY," +
                "injury_type_id TEXT," +
                "name TEXT )");

        db.execSQL("CREATE TABLE PainEvent (_id INTEGER PRIMARY KEY," +
                "pain TEXT," +
                "pain_event_id TEXT," +
                "patient_id TEXT," +
                "timestamp DATE )");

        db.execSQL("CREATE TABLE Surgeon (_id INTEGER PRIMARY KEY," +
                "first_name TEXT," +
                "last_name TEXT," +
                "surgeon_id TEXT )");

        db.execSQL("CREATE TABLE Therapist (_id INTEGER PRIMARY KEY," +
                "email TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "therapist_id TEXT )");

        // Every query, insert and delete for users below uses the name UserTable, so a rename must
        // change all of them together.
        db.execSQL("CREATE TABLE UserTable (_id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "email TEXT," +
                "height TEXT," +
                "weight TEXT," +
                "date_of_birth DATE," +
                "gender TEXT," +
                "upper_leg_length TEXT," +
                "lower_leg_length TEXT," +
                "phone_number TEXT," +
                "address_id TEXT )");
        // Must stay column-for-column identical to the table onUpgrade creates. Otherwise a file
        // upgraded from version 1 and a fresh file at version 2 would end up with different
        // schemas.
        db.execSQL("CREATE TABLE KneeExtensionEvent (_id INTEGER PRIMARY KEY," +
                "measurement TEXT," +
                "knee_extension_id TEXT," +
                "patient_id TEXT," +
                "timestamp DATE )");
        }

    /**
     * Each step is guarded by the old version so that it runs only on files older than that step.
     * For example, opening a version 1 file gives oldVersion 1 and newVersion 2, so the
     * KneeExtensionEvent table is added; a file already at version 2 never reaches this method. A
     * plain CREATE TABLE fails if the table already exists, so steps must not run again on files
     * that already have the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE KneeExtensionEvent (_id INTEGER PRIMARY KEY," +
                    "measurement TEXT," +
                    "knee_extension_id TEXT," +
                    "patient_id TEXT," +
                    "timestamp DATE )");
        }
    }

    /**
     * Replaces the platform's default downgrade handling, which throws, with a call to onUpgrade.
     * On a downgrade to version 2 the old version is at least 3, so the guard in onUpgrade is
     * false and nothing changes. For example, a file at version 3 gives oldVersion 3 and
     * newVersion 2, and the schema is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Turns a millisecond count into a Date by formatting it with the web date pattern from
     * Manager and parsing that text back, both in the device's default time zone. Any precision
     * the pattern does not write is lost in this round trip. The ParsePosition form of parse
     * returns null instead of throwing when the text does not match, so callers may receive null.
     */
    public Date unixToDate (Long unixtime){
        // Parsing starts at index 0 of the formatted text; parse moves the position forward past
        // what it reads.
        ParsePosition pos = new ParsePosition(0);

        //Can only coerce java date -> special string -> java date
        SimpleDateFormat dateFormat = new SimpleDateFormat(new Manager().getWebDateFormat(), Locale.getDefault());

        //Use the device's default time zone for formatting and parsing
        dateFormat.setTimeZone(TimeZone.getDefault());

        //Make a new date object holding the given unix time
        Date date = new Date();
        // unixtime is unboxed here, so a null Long throws NullPointerException. The value is in
        // milliseconds since the epoch, the same unit that dateToUnix returns.
        date.setTime(unixtime);

        //Round-trip the date through the web date format string
        return dateFormat.parse(dateFormat.format(date), pos);
    }
    /**
     * Returns milliseconds since the epoch, not seconds; for example, a Date one second after the
     * epoch gives 1000. date must not be null, because getTime is called on it directly.
     */
    public Long dateToUnix (Date date){
        return date.getTime();
    }

    /**
     * Device functions
     */
    public ArrayList<Device> getAllDevices() {
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection must list every column read through getColumnIndex below. getColumnIndex
        // returns -1 for a column that is not in the cursor.
        String[] projection = {
                "bluetooth_id",
                "device_id",
                "last_synced",
                "name",
                "serial_number"
        };

        // device_id has TEXT affinity, so the integers saveDevices puts there are stored as text
        // and sorted as text. For example, '10' comes before '9' because '1' sorts before '9'.
        String sortOrder = "device_id ASC";

        Cursor cursor = db.query(
                "Device",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<Device> items = new ArrayList<Device>();
        // The cursor starts before the first row, and moveToNext returns false once it passes the
        // last row. An empty table therefore gives an empty list.
        while (cursor.moveToNext()) {
            Device item = new Device();
            // bluetooth_id, device_id and serial_number hold the text form of the integers
            // saveDevices wrote, and getInt converts them back; for example, '42' becomes 42.
            item.bluetooth_id = cursor.getInt(cursor.getColumnIndex("bluetooth_id"));
            item.device_id = cursor.getInt(cursor.getColumnIndex("device_id"));
            // last_synced is a TEXT column holding the millisecond count as text. getLong reads it
            // back as a number before unixToDate rebuilds the Date.
            item.last_synced = unixToDate(cursor.getLong(cursor.getColumnIndex("last_synced")));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.serial_number = cursor.getInt(cursor.getColumnIndex("serial_number"));

            items.add(item);
        }
        // The cursor is closed while its database is still open. Closing the shared handle
        // afterwards means the next call to any method here reopens the file.
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the whole Device table with items. All rows are deleted, then each item is inserted
     * in list order, all on one handle, which deleteDevices uses without closing. An empty list
     * leaves the table empty. items must not be null, because the loop would then throw after the
     * delete has already run.
     */
    public void saveDevices(ArrayList<Device> items) {
        SQLiteDatabase db = null;
        try {
            // Only a NullPointerException is caught. It is logged, and db stays null, so the
            // method returns without touching the table.
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}
        // Write over everything.
        deleteDevices(db);
        for (Device item : items) {
            ContentValues values = new ContentValues();
            values.put("bluetooth_id", item.bluetooth_id);
            values.put("device_id", item.device_id);
            // last_synced must be set on every item, because dateToUnix calls getTime on it.
            values.put("last_synced", dateToUnix(item.last_synced));
            values.put("name", item.name);
            values.put("serial_number", item.serial_number);

            // Insert the row
            db.insert("Device", "device_id", values);
        }
        db.close();
    }

    /**
     * Uses the caller's open handle and does not close it, so the save method can keep inserting
     * on the same handle. The statement has no WHERE clause, so it removes every row.
     */
    public void deleteDevices(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Device");
    }

    /**
     * Document functions
     */
    public ArrayList<Document> getAllDocuments() {
        // Opens the writable handle, which can also read. If the open throws a
        // NullPointerException, it is logged and an empty list is returned, so the caller sees the
        // same result as for an empty table.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }

        ArrayList<Document> items = new ArrayList<Document>();
        if (db == null) { return items;}

        String[] projection = {
                "document_id",
                "filename",
                "patient_id",
                "url"
        };

        // filename is TEXT, and SQLite's default binary collation puts uppercase letters before
        // lowercase ones. For example, 'Zeta.pdf' comes before 'alpha.pdf'.
        String sortOrder = "filename ASC";

        Cursor cursor = db.query(
                "Document",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        while (cursor.moveToNext()) {
            Document item = new Document();

            item.document_id = cursor.getString(cursor.getColumnIndex("document_id"));
            item.filename = cursor.getString(cursor.getColumnIndex("filename"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            item.url = cursor.getString(cursor.getColumnIndex("url"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Uses the same replace-all order as saveDevices: delete on the open handle, insert each item,
     * then close. If the open fails, nothing is deleted.
     */
    public void saveDocuments(ArrayList<Document> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}
        // Write over everything.
        deleteDocuments(db);
        for (Document item : items) {
            ContentValues values = new ContentValues();
            values.put("document_id", item.document_id);
            values.put("filename", item.filename);
            values.put("patient_id", item.patient_id);
            values.put("url", item.url);

            // Insert the row
            db.insert("Document", "document_id", values);
        }
        db.close();
    }

    public void deleteDocuments(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Document");
    }

    /**
     * Event functions
     */
    public ArrayList<Event> getAllEvents() {
        // Reads every row of the Event table and keeps only those with is_goal 0. Goal rows are
        // filtered out here in Java, not by a WHERE clause. A row with an is_goal value other than
        // 0 or 1 is returned by neither this method nor getAllGoals.
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }

        ArrayList<Event> items = new ArrayList<Event>();
        if (db == null) {return items;}

        String[] projection = {
                "device_id",
                "event_id",
                "extension",
                "flexion",
                "is_goal",
                "patient_id",
                "range_of_motion",
                "timestamp"
        };

        // event_id is TEXT, so the list follows text order of the ids, not numeric order.
        String sortOrder = "event_id ASC";

        Cursor cursor = db.query(
                "Event",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        while (cursor.moveToNext()) {
            Event item = new Event();
            item.device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            item.event_id = cursor.getString(cursor.getColumnIndex("event_id"));
            // extension, flexion and range_of_motion hold the text form of the doubles saveEvents
            // wrote, and getDouble parses them back; for example, '12.5' becomes 12.5.
            item.extension = cursor.getDouble(cursor.getColumnIndex("extension"));
            item.flexion = cursor.getDouble(cursor.getColumnIndex("flexion"));
            item.is_goal = cursor.getInt(cursor.getColumnIndex("is_goal"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            item.range_of_motion = cursor.getDouble(cursor.getColumnIndex("range_of_motion"));
            // timestamp is a DATE column with numeric affinity, so the millisecond count is stored
            // as an integer and getLong reads it unchanged.
            item.timestamp = unixToDate(cursor.getLong(cursor.getColumnIndex("timestamp")));

            // The cursor walks over goal rows as well. The rows kept still follow the event_id
            // order of the query.
            if (item.is_goal == 0) {
                items.add(item);
            }
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * First clears the Event table through deleteEvents, which opens and closes its own handle,
     * and only then takes a fresh handle for the inserts. This order matters because the helper
     * shares one handle, and deleteEvents would close any handle taken before it. The delete has
     * no is_goal filter, so goal rows are removed along with events, and only the items passed in
     * remain afterwards.
     */
    public void saveEvents(ArrayList<Event> items) {
        //Always delete old records first
        deleteEvents();

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        // If this second open fails, deleteEvents has already emptied the table, and it stays
        // empty.
        if (db == null) {return;}

        for (Event item : items) {
            ContentValues values = new ContentValues();
            values.put("device_id", item.device_id);
            values.put("event_id", item.event_id);
            values.put("extension", item.extension);
            values.put("flexion", item.flexion);
            // is_goal is written as given. A value of 0 makes the row visible to getAllEvents, and
            // 1 makes it visible to getAllGoals.
            values.put("is_goal", item.is_goal);
            values.put("patient_id", item.patient_id);
            values.put("range_of_motion", item.range_of_motion);
            values.put("timestamp", dateToUnix(item.timestamp));

            // Insert the row
            db.insert("Event", "event_id", values);
        }
        db.close();
    }

    /**
     * Unlike the other delete methods, it takes no handle. It opens its own writable database,
     * empties the table and closes the handle, so it can be called on its own. If the open throws
     * a NullPointerException, it is logged and nothing is deleted.
     */
    public void deleteEvents() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        db.execSQL("DELETE FROM Event");
        db.close();
    }

    /**
     * Goal functions
     */
    public ArrayList<Event> getAllGoals() {
        // Runs the same query on the Event table as getAllEvents, but keeps the rows with is_goal
        // 1. They are returned as Event objects in event_id text order.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }

        ArrayList<Event> items = new ArrayList<Event>();
        if (db == null) {return items;}

        String[] projection = {
                "device_id",
                "event_id",
                "extension",
                "flexion",
                "is_goal",
                "patient_id",
                "range_of_motion",
                "timestamp"
        };

        String sortOrder = "event_id ASC";

        Cursor cursor = db.query(
                "Event",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        while (cursor.moveToNext()) {
            Event item = new Event();
            item.device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            item.event_id = cursor.getString(cursor.getColumnIndex("event_id"));
            item.extension = cursor.getDouble(cursor.getColumnIndex("extension"));
            item.flexion = cursor.getDouble(cursor.getColumnIndex("flexion"));
            item.is_goal = cursor.getInt(cursor.getColumnIndex("is_goal"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            item.range_of_motion = cursor.getDouble(cursor.getColumnIndex("range_of_motion"));
            item.timestamp = unixToDate(cursor.getLong(cursor.getColumnIndex("timestamp")));

            if (item.is_goal == 1) {
                items.add(item);
            }
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces every row of the Goal table with items, using the same order as the other save
     * methods: delete on the open handle, insert, then close.
     */
    public void saveGoals(ArrayList<Goal> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) { return;}

        // Write over everything.
        deleteGoals(db);
        for (Goal item : items) {
            ContentValues values = new ContentValues();
            // duration and measurement go into TEXT columns, so any number stored there is kept as
            // text.
            values.put("duration", item.duration);
            values.put("goal_id", item.goal_id);
            values.put("measurement", item.measurement);
            values.put("injury_id", item.injury_id);

            // Insert the row
            db.insert("Goal", "goal_id", values);
        }
        db.close();
    }

    public void deleteGoals(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Goal");
    }

    /**
     * Goal Key Point function
     */
    public ArrayList<GoalKeyPoint> getAllGoalKeyPoints() {
        // Opens the readable handle directly, without the NullPointerException guard that the save
        // methods have.
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "percent_on_timeline",
                "percent_of_goal"
        };

        // percent_on_timeline is TEXT, so the doubles saved into it sort as text. For example,
        // 10.0 is stored as '10.0' and comes before '5.0', because '1' sorts before '5'.
        String sortOrder = "percent_on_timeline ASC";

        Cursor cursor = db.query(
                "GoalKeyPoint",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<GoalKeyPoint> items = new ArrayList<GoalKeyPoint>();
        while (cursor.moveToNext()) {
            GoalKeyPoint item = new GoalKeyPoint();
            // getDouble parses the stored text back into a double; for example, '0.25' becomes
            // 0.25.
            item.percent_on_timeline = cursor.getDouble(cursor.getColumnIndex("percent_on_timeline"));
            item.percent_of_goal = cursor.getDouble(cursor.getColumnIndex("percent_of_goal"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the GoalKeyPoint table with items. The points are inserted in list order, but reads
     * come back in percent_on_timeline text order, not in insertion order.
     */
    public void saveGoalKeyPoints(ArrayList<GoalKeyPoint> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteGoalKeyPoints(db);
        for (GoalKeyPoint item : items) {
            ContentValues values = new ContentValues();
            values.put("percent_on_timeline", item.percent_on_timeline);
            values.put("percent_of_goal", item.percent_of_goal);

            // Insert the row
            db.insert("GoalKeyPoint", "percent_on_timeline", values);
        }
        db.close();
    }

    public void deleteGoalKeyPoints(SQLiteDatabase db) {
        db.execSQL("DELETE FROM GoalKeyPoint");
    }

    /**
     * Injury functions
     */
    public ArrayList<Injury> getAllInjuries() {
        // Opens the writable handle for a read. If the open throws a NullPointerException, it is
        // logged and an empty list is returned.
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }

        ArrayList<Injury> items = new ArrayList<Injury>();
        if (db == null) {return items;}

        String[] projection = {
                "date_of_surgery",
                "doctor_id",
                "injury_id",
                "patient_id",
                "pre_surgery_extension",
                "pre_surgery_flexion",
                "procedure_used",
                "product_used",
                "surgeon_id",
                "type_id"
        };

        String sortOrder = "injury_id ASC";

        Cursor cursor = db.query(
                "Injury",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        while (cursor.moveToNext()) {
            Injury item = new Injury();
            item.doctor_id = cursor.getString(cursor.getColumnIndex("doctor_id"));
            item.injury_id = cursor.getString(cursor.getColumnIndex("injury_id"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            // Read with getFloat to match the Float values saveInjuries writes. The stored text,
            // for example '15.0', is parsed back to 15.0f.
            item.pre_surgery_extension = cursor.getFloat(cursor.getColumnIndex("pre_surgery_extension"));
            item.pre_surgery_flexion = cursor.getFloat(cursor.getColumnIndex("pre_surgery_flexion"));
            item.procedure_used = cursor.getString(cursor.getColumnIndex("procedure_used"));
            item.product_used = cursor.getString(cursor.getColumnIndex("product_used"));
            item.surgeon_id = cursor.getString(cursor.getColumnIndex("surgeon_id"));
            // type_id is read as an int from the text form that saveInjuries stored.
            item.type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
            // date_of_surgery is a DATE column, so its millisecond count is kept as an integer and
            // rebuilt into a Date here.
            item.date_of_surgery = unixToDate(cursor.getLong(cursor.getColumnIndex("date_of_surgery")));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the Injury table with items, using the same delete-then-insert order on one handle
     * as the other save methods.
     */
    public void saveInjuries(ArrayList<Injury> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteInjuries(db);
        for (Injury item : items) {
            ContentValues values = new ContentValues();
            values.put("doctor_id", item.doctor_id);
            values.put("injury_id", item.injury_id);
            values.put("patient_id", item.patient_id);
            // Float.valueOf boxes the value, so the Float overload of ContentValues.put is used.
            // The TEXT column then stores the number as text.
            values.put("pre_surgery_extension", Float.valueOf(item.pre_surgery_extension));
            values.put("pre_surgery_flexion", Float.valueOf(item.pre_surgery_flexion));
            values.put("procedure_used", item.procedure_used);
            values.put("product_used", item.product_used);
            values.put("surgeon_id", item.surgeon_id);
            values.put("type_id", item.type_id);
            // date_of_surgery must be set on every item, because dateToUnix calls getTime on it.
            values.put("date_of_surgery", dateToUnix(item.date_of_surgery));

            // Insert the row
            db.insert("Injury", "injury_id", values);
        }
        db.close();
    }

    public void deleteInjuries(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Injury");
    }

    /**
     * InjuryType functions
     */
    public ArrayList<InjuryType> getAllInjuryTypes() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "injury_type_id",
                "name"
        };

        // injury_type_id is TEXT, so types are listed in text order of their ids.
        String sortOrder = "injury_type_id ASC";

        Cursor cursor = db.query(
                "InjuryType",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<InjuryType> items = new ArrayList<InjuryType>();
        while (cursor.moveToNext()) {
            InjuryType item = new InjuryType();
            item.injury_type_id = cursor.getString(cursor.getColumnIndex("injury_type_id"));
            item.name = cursor.getString(cursor.getColumnIndex("name"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the InjuryType table with items, using the same delete-then-insert order on one
     * handle as the other save methods.
     */
    public void saveInjuryTypes(ArrayList<InjuryType> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteInjuryTypes(db);
        for (InjuryType item : items) {
            ContentValues values = new ContentValues();
            values.put("injury_type_id", item.injury_type_id);
            values.put("name", item.name);

            // Insert the row
            db.insert("InjuryType", "injury_type_id", values);
        }
        db.close();
    }

    public void deleteInjuryTypes(SQLiteDatabase db) {
        db.execSQL("DELETE FROM InjuryType");
    }

    /**
     * PainEvent functions
     */
    public ArrayList<PainEvent> getAllPainEvents() {
        // Opens the readable handle directly and returns the pain events in pain_event_id text
        // order.
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "pain_event_id",
                "patient_id",
                "pain",
                "timestamp"
        };

        String sortOrder = "pain_event_id ASC";

        Cursor cursor = db.query(
                "PainEvent",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<PainEvent> items = new ArrayList<PainEvent>();
        while (cursor.moveToNext()) {
            PainEvent item = new PainEvent();
            item.pain_event_id = cursor.getString(cursor.getColumnIndex("pain_event_id"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            // pain is read as an int from the text form that savePainEvents wrote.
            item.pain = cursor.getInt(cursor.getColumnIndex("pain"));
            // timestamp is DATE, so the stored millisecond count comes back unchanged through
            // getLong.
            item.timestamp = unixToDate(cursor.getLong(cursor.getColumnIndex("timestamp")));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the PainEvent table with items. Every item's timestamp must be non-null, because
     * dateToUnix calls getTime on it.
     */
    public void savePainEvents(ArrayList<PainEvent> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deletePainEvents(db);
        for (PainEvent item : items) {
            ContentValues values = new ContentValues();
            values.put("pain_event_id", item.pain_event_id);
            values.put("patient_id", item.patient_id);
            values.put("pain", item.pain);
            values.put("timestamp", dateToUnix(item.timestamp));

            // Insert the row
            db.insert("PainEvent", "pain_event_id", values);
        }
        db.close();
    }

    public void deletePainEvents(SQLiteDatabase db) {
        db.execSQL("DELETE FROM PainEvent");
    }

    /**
     * KneeExtensionEvent functions
     */
    public ArrayList<KneeExtensionEvent> getAllKneeExtensionEvents() {
        // The KneeExtensionEvent table exists after onCreate on a fresh file, or after the version
        // 1 step in onUpgrade on an older file.
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "knee_extension_id",
                "patient_id",
                "measurement",
                "timestamp"
        };

        String sortOrder = "knee_extension_id ASC";

        Cursor cursor = db.query(
                "KneeExtensionEvent",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<KneeExtensionEvent> items = new ArrayList<KneeExtensionEvent>();
        while (cursor.moveToNext()) {
            KneeExtensionEvent item = new KneeExtensionEvent();
            item.knee_extension_id = cursor.getString(cursor.getColumnIndex("knee_extension_id"));
            item.patient_id = cursor.getString(cursor.getColumnIndex("patient_id"));
            // measurement is read back with getInt, so the item receives an int.
            item.measurement = cursor.getInt(cursor.getColumnIndex("measurement"));
            item.timestamp = unixToDate(cursor.getLong(cursor.getColumnIndex("timestamp")));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the KneeExtensionEvent table with items, using the same delete-then-insert order on
     * one handle as the other save methods.
     */
    public void saveKneeExtensionEvents(ArrayList<KneeExtensionEvent> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteKneeExtensionEvents(db);
        for (KneeExtensionEvent item : items) {
            ContentValues values = new ContentValues();
            values.put("knee_extension_id", item.knee_extension_id);
            values.put("patient_id", item.patient_id);
            // Double.valueOf selects the Double overload of put. The TEXT column stores the number
            // as text.
            values.put("measurement", Double.valueOf(item.measurement));
            values.put("timestamp", dateToUnix(item.timestamp));

            // Insert the row
            db.insert("KneeExtensionEvent", "knee_extension_id", values);
        }
        db.close();
    }

    /**
     * Empties the table on the caller's handle and leaves that handle open.
     */
    public void deleteKneeExtensionEvents(SQLiteDatabase db) {
        db.execSQL("DELETE FROM KneeExtensionEvent");
    }

    /**
     * Surgeon functions
     */
    public ArrayList<Surgeon> getAllSurgeons() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "first_name",
                "last_name",
                "surgeon_id"
        };

        // surgeon_id is TEXT, so surgeons are listed in text order of their ids.
        String sortOrder = "surgeon_id ASC";

        Cursor cursor = db.query(
                "Surgeon",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<Surgeon> items = new ArrayList<Surgeon>();
        while (cursor.moveToNext()) {
            Surgeon item = new Surgeon();
            item.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
            item.last_name = cursor.getString(cursor.getColumnIndex("last_name"));
            item.surgeon_id = cursor.getString(cursor.getColumnIndex("surgeon_id"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the Surgeon table with items, using the same delete-then-insert order on one handle
     * as the other save methods.
     */
    public void saveSurgeons(ArrayList<Surgeon> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteSurgeons(db);
        for (Surgeon item : items) {
            ContentValues values = new ContentValues();
            values.put("first_name", item.first_name);
            values.put("last_name", item.last_name);
            values.put("surgeon_id", item.surgeon_id);

            // Insert the row
            db.insert("Surgeon", "surgeon_id", values);
        }
        db.close();
    }

    public void deleteSurgeons(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Surgeon");
    }

    /**
     * Therapist functions
     */
    public ArrayList<Therapist> getAllTherapists() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "email",
                "first_name",
                "last_name",
                "therapist_id"
        };

        // therapist_id is TEXT, so therapists are listed in text order of their ids.
        String sortOrder = "therapist_id ASC";

        Cursor cursor = db.query(
                "Therapist",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<Therapist> items = new ArrayList<Therapist>();
        while (cursor.moveToNext()) {
            Therapist item = new Therapist();
            item.email = cursor.getString(cursor.getColumnIndex("email"));
            item.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
            item.last_name = cursor.getString(cursor.getColumnIndex("last_name"));
            item.therapist_id = cursor.getString(cursor.getColumnIndex("therapist_id"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the Therapist table with items, using the same delete-then-insert order on one
     * handle as the other save methods.
     */
    public void saveTherapists(ArrayList<Therapist> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteTherapists(db);
        for (Therapist item : items) {
            ContentValues values = new ContentValues();
            values.put("email", item.email);
            values.put("first_name", item.first_name);
            values.put("last_name", item.last_name);
            values.put("therapist_id", item.therapist_id);

            // Insert the row
            db.insert("Therapist", "therapist_id", values);
        }
        db.close();
    }

    public void deleteTherapists(SQLiteDatabase db) {
        db.execSQL("DELETE FROM Therapist");
    }

    /**
     * User functions
     */
    public ArrayList<User> getAllUsers() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] projection = {
                "user_id",
                "first_name",
                "last_name",
                "email",
                "height",
                "weight",
                "date_of_birth",
                "gender",
                "upper_leg_length",
                "lower_leg_length",
                "phone_number",
                "address_id"
        };

        String sortOrder = "user_id ASC";

        // Queries the UserTable name used in onCreate; the projection covers every column except
        // _id.
        Cursor cursor = db.query(
                "UserTable",  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder              // The sort order
        );

        ArrayList<User> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            User item = new User();
            item.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            item.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
            item.last_name = cursor.getString(cursor.getColumnIndex("last_name"));
            item.email = cursor.getString(cursor.getColumnIndex("email"));
            item.height = cursor.getDouble(cursor.getColumnIndex("height"));
            item.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
            // date_of_birth is a DATE column, so its millisecond count is kept as an integer and
            // rebuilt into a Date through unixToDate.
            item.date_of_birth = unixToDate(cursor.getLong(cursor.getColumnIndex("date_of_birth")));
            item.gender = cursor.getString(cursor.getColumnIndex("gender"));
            item.upper_leg_length = cursor.getDouble(cursor.getColumnIndex("upper_leg_length"));
            item.lower_leg_length = cursor.getDouble(cursor.getColumnIndex("lower_leg_length"));
            // phone_number and address_id are read with getInt from the text form stored in their
            // TEXT columns.
            item.phone_number = cursor.getInt(cursor.getColumnIndex("phone_number"));
            item.address_id = cursor.getInt(cursor.getColumnIndex("address_id"));

            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    /**
     * Replaces the UserTable table with items, using the same delete-then-insert order on one
     * handle as the other save methods. date_of_birth must be set on every item, because
     * dateToUnix calls getTime on it.
     */
    public void saveUsers(ArrayList<User> items) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Error grabbing db", npe);
        }
        if (db == null) {return;}

        // Write over everything.
        deleteUsers(db);
        for (User item : items) {
            ContentValues values = new ContentValues();
            values.put("user_id", item.user_id);
            values.put("first_name", item.first_name);
            values.put("last_name", item.last_name);
            values.put("email", item.email);
            values.put("height", item.height);
            values.put("weight", item.weight);
            values.put("date_of_birth", dateToUnix(item.date_of_birth));
            values.put("gender", item.gender);
            values.put("upper_leg_length", item.upper_leg_length);
            values.put("lower_leg_length", item.lower_leg_length);
            values.put("phone_number", item.phone_number);
            values.put("address_id", item.address_id);

            // Insert the row
            db.insert("UserTable", "user_id", values);
        }
        db.close();
    }

    /**
     * Empties UserTable on the caller's handle and leaves that handle open for the inserts that
     * follow.
     */
    public void deleteUsers(SQLiteDatabase db) {
        db.execSQL("DELETE FROM UserTable");
    }
}
