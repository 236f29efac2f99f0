package com.renrevan.meddailytracker;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.renrevan.meddailytracker.Bluetooth.BTService;
import com.renrevan.meddailytracker.Managers.PatientManager;
import com.renrevan.meddailytracker.Managers.RESTManager;
import com.renrevan.meddailytracker.Managers.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Starts the backend stand-in from the shipped seed for each test and points the app at it. The
 * app's singletons outlive a test, so each test starts signed out.
 */
public abstract class ServerTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start("stubs/seed.json", 0);
        SettingsManager.getInstance().serverURL = "http://127.0.0.1:" + backend.port() + "/";
        SettingsManager.getInstance().accessToken = "";
        PatientManager.getInstance().logOut();
        BTService.getInstance().stopScanning();
    }

    /**
     * Lets the app's background tasks end first, so that none of them reaches into the next test.
     */
    @After
    public void stopBackend() throws Exception {
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        BTService.getInstance().stopScanning();
        backend.stop();
    }

    /**
     * Starts the backend anew from the shipped seed as the given edit changes it.
     */
    @SuppressWarnings("unchecked")
    protected void restartBackend(Consumer<Map<String, Object>> edit) throws Exception {
        Map<String, Object> seed = new Gson().fromJson(Files.readString(Path.of("stubs/seed.json")), Map.class);
        edit.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, new Gson().toJson(seed));
        backend.stop();
        backend = BackendServer.start(file.toString(), 0);
        SettingsManager.getInstance().serverURL = "http://127.0.0.1:" + backend.port() + "/";
    }

    protected void signIn() {
        assertTrue(new RESTManager().login("pat@example.com", "knee2026"));
    }

    /**
     * Opens a screen. On a phone the screen is laid out before the server answers, and the graphs
     * take their size from that layout; the stand-in answers within milliseconds, so the app's
     * background tasks wait here until the screen is laid out.
     */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return open(screen, null);
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        CountDownLatch laidOut = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return Robolectric.buildActivity(screen, intent).setup();
        } finally {
            laidOut.countDown();
        }
    }

    /**
     * Signs in and opens the main screen, then waits until its graphs are drawn.
     */
    protected mainActivity openMainScreen() {
        signIn();
        mainActivity main = open(mainActivity.class).get();
        waitFor(() -> main.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
        return main;
    }

    /**
     * Runs the main looper until the condition holds; the app's background tasks run on real
     * threads meanwhile.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out");
    }

    /**
     * What the backend holds under one of its collections for the signed-in patient.
     */
    protected List<Map<String, Object>> onServer(String collection) throws Exception {
        return call("GET", collection, null);
    }

    /**
     * Adds an item to one of the backend's collections, as another client of the server would.
     */
    protected void toServer(String collection, Map<String, Object> item) throws Exception {
        call("POST", collection, new Gson().toJson(Map.of(collection, List.of(item))));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> call(String method, String collection, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SettingsManager.getInstance().serverURL + collection).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + SettingsManager.getInstance().accessToken);
        if (json != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return (List<Map<String, Object>>) new Gson().fromJson(reader, Map.class).get(collection);
        }
    }
}
