package com.evrevia.acr.database;

import java.util.HashMap;
import java.util.Map;

/** What is kept about one recording file: the extras its recording reported (callee, type, ...). */
public class RecordingInfo {
    private final Map<String, String> extras = new HashMap<>();

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras.clear();
        if (extras != null)
            this.extras.putAll(extras);
    }
}
