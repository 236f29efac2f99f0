package com.renrevan.meddailytracker.Managers;

/**
 * The app's settings: the access token that the server gave at sign-in, and the server's address.
 */
public class SettingsManager {
    private static SettingsManager mInstance;
    /**
     * Sent with every request after sign-in. Log Out sets it to "".
     */
    public String accessToken = "";
    /**
     * The server's base address. By default the server runs on this machine.
     */
    public String serverURL = "http://localhost:8080/";

    public static SettingsManager getInstance() {
        if (mInstance == null) mInstance = new SettingsManager();

        return mInstance;
    }
}
