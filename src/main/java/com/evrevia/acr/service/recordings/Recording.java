package com.evrevia.acr.service.recordings;

import android.content.Context;
import android.media.MediaRecorder;

import com.evrevia.acr.database.CommonPreferences;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One recording: an audio file written by MediaRecorder between start and stop. Listeners hear
 * onStopped with the file and the recording's extras (type, external data, call details), or
 * onError when the audio could not be recorded.
 */
public abstract class Recording {
    public interface OnStartResult {
        void onStartResult(boolean success);
    }

    public static class Listener {
        public void onStopped(Recording recording, String file, Map<String, String> extras, boolean success) {
        }

        public void onError(Recording recording, String file) {
        }
    }

    protected final Context context;
    private final CommonPreferences prefs;
    final List<Listener> listeners = new ArrayList<>();
    private MediaRecorder recorder;
    private RandomAccessFile output;
    private String file;
    private boolean started;
    private String external;

    Recording(Context context) {
        this.context = context;
        prefs = new CommonPreferences(context);
    }

    public CommonPreferences getCommonPreferences() {
        return prefs;
    }

    /** "phone", "mic" or the VoIP app's type; external call data and callee lists go by it. */
    public abstract String getType();

    /** Data another app handed over for this call (OnCallExternalData); saved with the extras. */
    public void setExternal(String data) {
        external = data;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean inProgress() {
        return recorder != null;
    }

    public boolean wasStarted() {
        return started;
    }

    /** Called through Permissions.startRecording, which checks the microphone permission. */
    public boolean start() {
        if (recorder != null) return true;
        File dir = new File(context.getFilesDir(), "recordings");
        dir.mkdirs();
        file = new File(dir, getType() + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".m4a").getPath();
        started = true;
        MediaRecorder r = new MediaRecorder();
        try {
            output = new RandomAccessFile(file, "rw");
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(output.getFD());
            r.prepare();
            r.start();
        } catch (Exception e) {
            r.release();
            closeOutput();
            for (Listener l : new ArrayList<>(listeners))
                l.onError(this, file);
            return false;
        }
        recorder = r;
        for (Listener l : new ArrayList<>(listeners))
            if (l instanceof CallRecording.Listener)
                ((CallRecording.Listener) l).onStarted(this);
        return true;
    }

    public void stop() {
        if (recorder == null) return;
        boolean success = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            success = false;
        }
        recorder.release();
        recorder = null;
        closeOutput();
        Map<String, String> extras = new HashMap<>();
        putExtras(extras);
        for (Listener l : new ArrayList<>(listeners)) {
            if (!success)
                l.onError(this, file);
            l.onStopped(this, file, extras, success);
        }
    }

    /** Stops the recording if it runs; no listener hears of it afterwards. */
    public void release() {
        stop();
        listeners.clear();
    }

    private void closeOutput() {
        try {
            if (output != null) output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }

    void putExtras(Map<String, String> extras) {
        extras.put("type", getType());
        if (external != null)
            extras.put("external", external);
    }
}
