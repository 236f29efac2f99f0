package com.renrevan.meddailytracker;

import static com.renrevan.meddailytracker.MainScreenTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renrevan.meddailytracker.Managers.DBManager;
import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Models.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import device.KneeDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest extends ServerTestBase {
    private static final String STX = "\u0002";

    /**
     * The packets of one record, as the device sends them.
     */
    static List<String> record(int slide, double theta, Calendar at) {
        List<String> packets = new ArrayList<>();
        packets.add(STX + "P:" + slide);
        packets.add(STX + "T:40.5");
        packets.add(STX + "L:38.0");
        packets.add(STX + "M:12.0");
        packets.add(STX + "H:" + theta);
        packets.add(STX + "C:99");
        packets.add(STX + "S:00");
        packets.add(STX + "R:" + slide);
        // The device sends each part of the date as two digits.
        packets.add(STX + String.format("Y:%02d", at.get(Calendar.YEAR) % 100));
        packets.add(STX + String.format("N:%02d", at.get(Calendar.MONTH) + 1));
        packets.add(STX + String.format("D:%02d", at.get(Calendar.DAY_OF_MONTH)));
        packets.add(STX + String.format("O:%02d", at.get(Calendar.HOUR_OF_DAY)));
        packets.add(STX + String.format("I:%02d", at.get(Calendar.MINUTE)));
        packets.add(STX + String.format("E:%02d", at.get(Calendar.SECOND)));
        return packets;
    }

    private static Calendar secondsAgo(int seconds) {
        Calendar at = new GregorianCalendar();
        at.add(Calendar.SECOND, -seconds);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    @Test
    public void aSyncFromTheMenuLeavesTheReadingsOnTheGraphInTheStoreAndOnTheServer() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mainActivity main = openMainScreen();
        assertEquals("N/A", text(main, R.id.maxRangeOfMotion));
        ((ListView) main.findViewById(R.id.navLV)).performItemClick(null, 1, 1);
        assertEquals("Ready to Sync!", text(main, R.id.one_line));

        KneeDevice device = new KneeDevice("MED-0042", "00:11:22:33:44:55");
        device.advertise();
        assertTrue(device.acceptConnection());
        assertEquals("Syncing with server...", text(main, R.id.one_line));
        assertFalse(main.findViewById(R.id.weeksButton).isEnabled());

        List<String> packets = record(1, 70.5, secondsAgo(120));
        packets.addAll(record(2, 84.0, secondsAgo(60)));
        packets.set(packets.size() - 1, packets.get(packets.size() - 1) + "\u0003");
        device.send(packets.toArray(new String[0]));

        waitFor(() -> text(main, R.id.maxRangeOfMotion).equals("85°") && main.findViewById(R.id.weeksButton).isEnabled());
        assertEquals("70% Complete", text(main, R.id.completionBarTitle));

        List<Map<String, Object>> onServer = onServer("events");
        assertEquals(2, onServer.size());
        assertEquals(70.5, onServer.get(0).get("range_of_motion"));
        assertEquals("1", onServer.get(0).get("device_id"));
        assertEquals(84.0, onServer.get(1).get("range_of_motion"));
        List<Event> stored = new DBManager(main).getAllEvents();
        assertEquals(2, stored.size());
    }

    @Test
    public void aSyncFromAnotherScreensMenuShowsOnTheMainScreenThatOpens() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openMainScreen();
        documents screen = open(documents.class).get();
        ((ListView) screen.findViewById(R.id.navLV)).performItemClick(null, 1, 1);
        mainActivity opened = open(mainActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        waitFor(() -> opened.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Ready to Sync!", text(opened, R.id.one_line));

        KneeDevice device = new KneeDevice("MED-0042", "00:11:22:33:44:55");
        device.advertise();
        assertTrue(device.acceptConnection());
        assertEquals("Syncing with server...", text(opened, R.id.one_line));
        List<String> packets = record(1, 70.0, secondsAgo(60));
        packets.set(packets.size() - 1, packets.get(packets.size() - 1) + "\u0003");
        device.send(packets.toArray(new String[0]));
        waitFor(() -> text(opened, R.id.maxRangeOfMotion).equals("71°"));
    }

    @Test
    public void packetsBecomeOneEventPerRecordWithTheirDate() {
        signIn();
        PatientManager patientManager = PatientManager.getInstance();
        patientManager.mContext = org.robolectric.RuntimeEnvironment.getApplication();
        assertTrue(new com.renrevan.meddailytracker.Managers.RESTManager().getAllUsers());

        Calendar first = new GregorianCalendar(2026, Calendar.DECEMBER, 3, 9, 5, 7);
        Calendar second = new GregorianCalendar(2026, Calendar.DECEMBER, 4, 18, 30, 45);
        List<String> packets = record(5, 61.5, first);
        // A packet of a type the parser does not know, here without STX, is passed over.
        packets.add("Q:unknown");
        packets.addAll(record(6, 77.0, second));
        packets.set(packets.size() - 1, STX + "E:45\u0003");
        patientManager.createEventRecords(packets.toArray(new String[0]));

        List<Event> events = patientManager.mEvents;
        assertEquals(2, events.size());
        assertEquals(61.5, events.get(0).range_of_motion, 0);
        assertEquals("5", events.get(0).device_id);
        assertEquals(first.getTime(), events.get(0).timestamp);
        assertEquals(77.0, events.get(1).range_of_motion, 0);
        assertEquals(second.getTime(), events.get(1).timestamp);
        assertTrue(patientManager.BTDone);
        assertEquals(events.get(0).event_id, patientManager.createEventForJSON(events.get(0)).get("id"));

        // The same readings sent again are no new events.
        patientManager.createEventRecords(packets.toArray(new String[0]));
        assertEquals(2, patientManager.mEvents.size());
    }

    @Test
    public void withBluetoothOffTheSyncAsksToTurnItOnAndStartsNoScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mainActivity main = openMainScreen();
        main.readySync();

        assertEquals("Please turn on your bluetooth before attempting to sync", text(main, R.id.two_line));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.one_line).getVisibility());
        assertFalse(com.renrevan.meddailytracker.Bluetooth.BTService.getInstance().isScanningBLE());
    }

    @Test
    public void aSyncWithNoResultIn70SecondsShowsTheProblemMessage() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mainActivity main = openMainScreen();
        KneeDevice device = new KneeDevice("MED-0042", "00:11:22:33:44:55");
        device.advertise();
        assertTrue(device.acceptConnection());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(69));
        assertNotEquals("There was a problem while trying to sync with the device. Please try again.", text(main, R.id.two_line));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("There was a problem while trying to sync with the device. Please try again.", text(main, R.id.two_line));
        assertTrue(main.findViewById(R.id.weeksButton).isEnabled());
        // The data reloads behind the loading circle, and the app scans for the device again.
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        assertTrue(com.renrevan.meddailytracker.Bluetooth.BTService.getInstance().isScanningBLE());
    }
}
