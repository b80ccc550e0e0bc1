/*
 * Manages a single just-recorded popup shared across the process through a static view field.
 * Showing first removes any popup already shown, then adds a new overlay window with the file's
 * display name. Hiding removes it through the window manager of the view's own context, so any
 * instance can hide it.
 */
package com.evrevia.acr.service.overlay;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.utils.FileNameUtils;

/** The just-recorded popup: an overlay naming the file just saved; a tap hides it. */
public class OverlayController {
    /** The popup while it is shown (one at a time in the process). */
    private static View shown;
    private final Context context;

    public OverlayController(Context context) {
        this.context = context;
    }

    public static boolean isJustRecordedPopupEnabled(CommonPreferences prefs) {
        return prefs.getBoolean("justRecordedPopupEnabled", true);
    }

    public static boolean isJustRecordedPopupShown(Context context) {
        return shown != null;
    }

    public void showJustRecordedPopup(String file) {
        // Removing the old popup first keeps at most one popup window attached.
        hide();
        TextView view = RecordingPopup.overlayView(context);
        view.setText(context.getString(R.string.text_just_recorded, FileNameUtils.getDisplayName(file)));
        view.setOnClickListener(v -> hide());
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, RecordingPopup.overlayParams(0, 0));
        // Recorded only after addView returns, so a failed add leaves no stale reference.
        shown = view;
    }

    public void hide() {
        if (shown != null) {
            ((WindowManager) shown.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(shown);
            shown = null;
        }
    }
}
