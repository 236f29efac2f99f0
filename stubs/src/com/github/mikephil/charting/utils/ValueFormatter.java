// Stand-in for the charting library's ValueFormatter, which no registry here serves: the one member
// that the app implements.
package com.github.mikephil.charting.utils;

/**
 * Turns a chart value into the text shown for it.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
