package com.evrevia.acr.service;

import com.evrevia.acr.database.CommonPreferences;

/** How a recording shows itself: an overlay widget, or the notification's buttons. */
public enum RecordingMode {
    Overlay, Notification;

    public void applyTo(CommonPreferences prefs) {
        prefs.putString("recordingMode", name());
    }

    public static RecordingMode fromPreferences(CommonPreferences prefs) {
        return Overlay.name().equals(prefs.getString("recordingMode", null)) ? Overlay : Notification;
    }
}
