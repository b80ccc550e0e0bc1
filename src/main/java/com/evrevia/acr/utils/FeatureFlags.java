package com.evrevia.acr.utils;

import com.evrevia.acr.database.CommonPreferences;

/**
 * Switches for the optional recorders, kept in the preferences; def applies while unset.
 */
public class FeatureFlags {
    public static boolean isActivityRecordingEnabled(CommonPreferences prefs, boolean def) {
        return prefs.getBoolean("activityRecordingEnabled", def);
    }

    public static boolean isVoipRecordingEnabled(CommonPreferences prefs, boolean def) {
        return prefs.getBoolean("voipRecordingEnabled", def);
    }
}
