package com.renrevan.meddailytracker.Categories;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The format of dates shown to the patient, such as "Dec 17, 2026".
 */
public class DateFormatter {

    public SimpleDateFormat getFormatter() {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }
}
