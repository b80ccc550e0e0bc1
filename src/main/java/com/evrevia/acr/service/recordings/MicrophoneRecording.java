package com.evrevia.acr.service.recordings;

import android.content.Context;

/** A recording the user starts from the app, outside any call. */
public class MicrophoneRecording extends Recording {
    public MicrophoneRecording(Context context) {
        super(context);
    }

    @Override
    public String getType() {
        return "mic";
    }
}
