/*
 * Checks the local database in two ways. Events that the main screen fetched from the backend must
 * be readable by the manager handed back after logOut. A database file left at schema version 1
 * must be upgraded to version 2, keeping its pain rows and gaining a working knee extension table.
 */
package com.renrevan.meddailytracker;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrevan.meddailytracker.Managers.DBManager;
import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Models.Event;
import com.renrevan.meddailytracker.Models.KneeExtensionEvent;
import com.renrevan.meddailytracker.Models.PainEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends ServerTestBase {

    @Test
    public void whatTheManagerSavedReadsBackAfterARestart() throws Exception {
        // The token from signing in lets toServer post the event as the patient and lets the main
        // screen fetch it. openMainScreen returns only after the progress bar hides, and by then
        // the event is expected to be stored locally.
        signIn();
        Map<String, Object> event = new HashMap<>();
        event.put("range_of_motion", 72.5);
        event.put("device_id", "7");
        event.put("timestamp", "2026-12-01T10:30:00.000+0000");
        toServer("events", event);
        openMainScreen();
        // The server assigns the event id, so it is read back from there to compare with the
        // locally stored copy.
        String eventId = (String) onServer("events").get(0).get("id");

        // A new manager, as after the app restarts, reads what the last one saved.
        PatientManager.getInstance().logOut();
        // The manager handed back after logOut stands for the restarted app. Its mContext field is
        // set by hand before the database is read.
        PatientManager restarted = PatientManager.getInstance();
        restarted.mContext = RuntimeEnvironment.getApplication();
        List<Event> events = restarted.loadPatientEventsFromDB();
        assertEquals(1, events.size());
        assertEquals(eventId, events.get(0).event_id);
        assertEquals(72.5, events.get(0).range_of_motion, 0);
        assertEquals("7", events.get(0).device_id);
        // patient_id was not in the posted map; it comes from the patient signed in from the seed.
        assertEquals("p1", events.get(0).patient_id);
        // Parsing the same string through the manager's own stringToDate makes both sides of the
        // comparison use one parser.
        assertEquals(restarted.stringToDate("2026-12-01T10:30:00.000+0000"), events.get(0).timestamp);
    }

    @Test
    public void aVersionOneDatabaseGainsTheKneeExtensionTableAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The file is created at the exact path DBManager opens, with only the PainEvent table in
        // it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBManager.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE PainEvent (_id INTEGER PRIMARY KEY, pain TEXT, pain_event_id TEXT, patient_id TEXT, timestamp DATE )");
        ContentValues row = new ContentValues();
        row.put("pain", 4);
        row.put("pain_event_id", "pe1");
        row.put("patient_id", "p1");
        row.put("timestamp", new Date().getTime());
        old.insert("PainEvent", null, row);
        // The version is set to 1 and the file closed before DBManager is constructed, so the
        // helper finds an existing older database and upgrades it rather than creating a new one.
        old.setVersion(1);
        old.close();

        DBManager store = new DBManager(context);
        List<PainEvent> painEvents = store.getAllPainEvents();
        assertEquals(1, painEvents.size());
        // The value 4 went into a TEXT column, and it must still read back as the integer 4 after
        // the upgrade.
        assertEquals(4, painEvents.get(0).pain.intValue());
        ArrayList<KneeExtensionEvent> reports = new ArrayList<>();
        reports.add(new KneeExtensionEvent(12.0, "k1", "p1", new Date()));
        store.saveKneeExtensionEvents(reports);
        assertEquals("k1", store.getAllKneeExtensionEvents().get(0).knee_extension_id);
        // The helper leaves the file at version 2 once it has been opened.
        assertEquals(2, store.getReadableDatabase().getVersion());
    }
}
