package com.evrevia.acr.ui.components;

import java.util.Locale;

/**
 * Formats a remaining time for the offer countdown.
 */
public class TimeFormatter {

    /** "H:MM:SS"; a negative time shows as 0:00:00. */
    public static String format(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
