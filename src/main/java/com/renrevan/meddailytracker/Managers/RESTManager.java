package com.renrevan.meddailytracker.Managers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the server. Each call blocks, so run it off the UI thread. A call returns whether it
 * worked and hands the list that the server answered to the matching PatientManager method.
 */
public class RESTManager extends Manager {
    public static final String TAG = RESTManager.class.getSimpleName();

    /**
     * Asks the server for an access token and keeps it in SettingsManager.accessToken.
     */
    public boolean login(String email, String password) {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        Map<String, Object> answer = request("POST", "login", new Gson().toJson(credentials));
        if (answer == null || !(answer.get("access_token") instanceof String)) return false;

        SettingsManager.getInstance().accessToken = (String) answer.get("access_token");
        return true;
    }

    public boolean getAllUsers() {
        ArrayList<Map<String, Object>> users = list("GET", "users", null, "users");
        if (users == null) return false;

        PatientManager.getInstance().restManagerDidGetUsers(users);
        return true;
    }

    public boolean getAllInjuries() {
        ArrayList<Map<String, Object>> injuries = list("GET", "injuries", null, "injuries");
        if (injuries == null) return false;

        PatientManager.getInstance().restManagerDidGetInjuries(injuries);
        return true;
    }

    public boolean getAllGoals() {
        ArrayList<Map<String, Object>> goals = list("GET", "goals", null, "goals");
        if (goals == null) return false;

        PatientManager.getInstance().restManagerDidGetGoals(goals);
        return true;
    }

    public boolean getAllDocuments() {
        ArrayList<Map<String, Object>> documents = list("GET", "documents", null, "documents");
        if (documents == null) return false;

        PatientManager.getInstance().restManagerDidGetDocuments(documents);
        return true;
    }

    public boolean getAllKneeExtensions() {
        ArrayList<Map<String, Object>> events = list("GET", "knee_extension_events", null, "knee_extension_events");
        if (events == null) return false;

        PatientManager.getInstance().restManagerDidGetKneeExtensions(events);
        return true;
    }

    public boolean postEvents(String json) {
        ArrayList<Map<String, Object>> events = list("POST", "events", json, "events");
        if (events == null) return false;

        PatientManager.getInstance().restManagerDidPostEvents(events);
        return true;
    }

    public boolean postPainEvents(String json) {
        ArrayList<Map<String, Object>> painEvents = list("POST", "pain_events", json, "pain_events");
        if (painEvents == null) return false;

        PatientManager.getInstance().restManagerDidPostPainEvents(painEvents);
        return true;
    }

    public boolean postKneeExtensionEvents(String json) {
        ArrayList<Map<String, Object>> events = list("POST", "knee_extension_events", json, "knee_extension_events");
        if (events == null) return false;

        PatientManager.getInstance().restManagerDidGetKneeExtensions(events);
        return true;
    }

    public boolean putGoal(String json, String goalId) {
        ArrayList<Map<String, Object>> goals = list("PUT", "goals/" + goalId, json, "goals");
        if (goals == null) return false;

        PatientManager.getInstance().restManagerDidPutGoal(goals);
        return true;
    }

    /**
     * The list that the answer holds under key, or null when the request failed.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Map<String, Object>> list(String method, String path, String json, String key) {
        Map<String, Object> answer = request(method, path, json);
        if (answer == null || !(answer.get(key) instanceof ArrayList)) return null;

        return (ArrayList<Map<String, Object>>) answer.get(key);
    }

    /**
     * Sends the request with the access token and parses the JSON answer. Null when the server
     * can't be reached or answers with an error status.
     */
    private Map<String, Object> request(String method, String path, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SettingsManager.getInstance().serverURL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + SettingsManager.getInstance().accessToken);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                Log.v(TAG, method + " " + path + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, method + " " + path + " failed", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
