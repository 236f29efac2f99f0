/*
 * Chart value formatter that appends a degree sign to the float's string, so 12.5 becomes "12.5°".
 */
package com.renrevan.meddailytracker;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class DegreeValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    @Override
    public String getFormattedValue(float value) {
        return value + "\u00b0";
    }

}
