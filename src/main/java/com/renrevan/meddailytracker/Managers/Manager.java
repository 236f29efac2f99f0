package com.renrevan.meddailytracker.Managers;

/**
 * What the managers share: the pattern of the dates that the server sends and takes.
 */
public class Manager {

    public String getWebDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    }
}
