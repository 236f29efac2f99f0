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
        return handOn("GET", "users", null, "users", PatientManager.getInstance()::restManagerDidGetUsers);
    }

    public boolean getAllInjuries() {
        return handOn("GET", "injuries", null, "injuries", PatientManager.getInstance()::restManagerDidGetInjuries);
    }

    public boolean getAllGoals() {
        return handOn("GET", "goals", null, "goals", PatientManager.getInstance()::restManagerDidGetGoals);
    }

    public boolean getAllDocuments() {
        return handOn("GET", "documents", null, "documents", PatientManager.getInstance()::restManagerDidGetDocuments);
    }

    public boolean getAllKneeExtensions() {
        return handOn("GET", "knee_extension_events", null, "knee_extension_events", PatientManager.getInstance()::restManagerDidGetKneeExtensions);
    }

    public boolean postEvents(String json) {
        return handOn("POST", "events", json, "events", PatientManager.getInstance()::restManagerDidPostEvents);
    }

    public boolean postPainEvents(String json) {
        return handOn("POST", "pain_events", json, "pain_events", PatientManager.getInstance()::restManagerDidPostPainEvents);
    }

    /**
     * The server answers with the patient's whole list, which replaces the app's list as a get does.
     */
    public boolean postKneeExtensionEvents(String json) {
        return handOn("POST", "knee_extension_events", json, "knee_extension_events", PatientManager.getInstance()::restManagerDidGetKneeExtensions);
    }

    public boolean putGoal(String json, String goalId) {
        return handOn("PUT", "goals/" + goalId, json, "goals", PatientManager.getInstance()::restManagerDidPutGoal);
    }

    /**
     * Hands the list that the answer holds under key to the receiver. False when the request
     * failed.
     */
    @SuppressWarnings("unchecked")
    private boolean handOn(String method, String path, String json, String key, Receiver receiver) {
        Map<String, Object> answer = request(method, path, json);
        if (answer == null || !(answer.get(key) instanceof ArrayList)) return false;

        receiver.receive((ArrayList<Map<String, Object>>) answer.get(key));
        return true;
    }

    private interface Receiver {
        void receive(ArrayList<Map<String, Object>> list);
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
