/*
 * Builds and manages the overlay widget for one Recording, and supplies the overlay view style and
 * window parameters that OverlayController also uses. show creates the view, registers a listener
 * that refreshes its text when recording starts or stops, and attaches the view. A tap stops a
 * running recording or asks Permissions to start one. dismiss detaches the view. showForCallee is
 * a separate toast that needs no widget.
 */
package com.evrevia.acr.service.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.recordings.CallRecording;
import com.evrevia.acr.service.recordings.Recording;
import com.evrevia.acr.utils.Permissions;

import java.util.Map;

/**
 * The recording widget of Overlay mode: an overlay showing whether the recording runs; a tap
 * starts or stops it. Placed at the "widgetX"/"widgetY" settings.
 */
public class RecordingPopup {
    private final Context context;
    private final Recording recording;
    private final WindowManager.LayoutParams params;
    private TextView view;

    private RecordingPopup(Context context, CommonPreferences prefs, Recording recording) {
        this.context = context;
        this.recording = recording;
        // Positions are stored as longs and narrowed to int, and both default to 0.
        params = overlayParams((int) prefs.getLong("widgetX", 0), (int) prefs.getLong("widgetY", 0));
    }

    public static RecordingPopup create(Context context, CommonPreferences prefs, Recording recording) {
        return new RecordingPopup(context, prefs, recording);
    }

    static TextView overlayView(Context context) {
        TextView view = new TextView(context);
        view.setBackgroundColor(context.getColor(R.color.colorAccent));
        view.setTextColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    @SuppressWarnings("deprecation")
    static WindowManager.LayoutParams overlayParams(int x, int y) {
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays, while older
        // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input go to the window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP | START gravity, x and y are offsets from the top start corner. For example,
        // widgetX 0 and widgetY 0 put the widget in that corner.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        return params;
    }

    private void update() {
        // The null check makes listener callbacks after dismiss do nothing.
        if (view != null)
            view.setText(recording.inProgress() ? R.string.text_is_recording : R.string.text_waiting_recording);
    }

    public void show() {
        view = overlayView(context);
        view.setOnClickListener(v -> {
            // The tap follows the recording's current state: stop when running, otherwise start
            // through Permissions, which is passed true and no callback.
            if (recording.inProgress())
                recording.stop();
            else
                Permissions.startRecording(context, recording, true, null);
        });
        recording.addListener(new CallRecording.Listener() {
            @Override
            public void onStarted(Recording r) {
                update();
            }

            @Override
            public void onStopped(Recording r, String file, Map<String, String> extras, boolean success) {
                update();
            }
        });
        // Sets the first text before the view is attached, so it appears already showing the
        // current state.
        update();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }

    public void dismiss() {
        // The null check makes dismiss harmless when nothing is shown or it was already dismissed.
        if (view != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            view = null;
        }
    }

    /** Tells that calls with this callee are now recorded automatically (auto) or on request. */
    public static void showForCallee(Context context, String name, boolean auto) {
        // name fills the format argument of whichever string auto selects.
        Toast.makeText(context, context.getString(auto ? R.string.text_callee_autorecord : R.string.text_callee_manualrecord, name), Toast.LENGTH_LONG).show();
    }
}
