/*
 * Tutorial screen for enabling the accessibility service that VoIP call recording needs. It runs
 * either as a tutorial step or stacked on another activity through launch. With VoIP recording
 * enabled, the action button opens accessibility settings and starts a ServiceWatcher that exits
 * once the service is on, and each onStart rechecks shouldShowVoIPTutorial, exiting or showing a
 * one-time enable dialog. With VoIP disabled, a separate layout offers just one button that exits.
 * exitTutorial either finishes the stacked screen or advances through Navigator.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.navigation.Navigator;
import com.evrevia.acr.service.AnyCallListenerService;
import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.utils.FeatureFlags;
import com.evrevia.acr.utils.Permissions;
import com.evrevia.acr.utils.ServiceWatcher;

public class TutorialVoIPAccessibility extends BaseActivity {

    private CommonPreferences prefs;
    /**
     * Set once settings have been opened; the enable dialog only appears after that.
     */
    private boolean watcherActive = false;
    private boolean dialogShown = false;
    /**
     * Taken from the isStacked extra, which launch sets to true; when true, exitTutorial finishes
     * this screen instead of advancing the tutorial.
     */
    private boolean isStacked = false;
    private ServiceWatcher watcher = null;
    private VideoView videoView;

    /**
     * Opens settings, replaces any earlier watcher so only one is held, and marks settings as
     * requested.
     */
    private void startWatcher() {
        AnyCallListenerService.openAccessibilitySettings(this);
        stopWatcher();
        watcher = new ServiceWatcher(new ServiceWatcher.ServiceWatcherListener() {
            @Override
            public void onServiceEnabled() {
                exitTutorial();
            }

            @Override
            public boolean isServiceEnabled() {
                return AnyCallListenerService.isAccessibilityServiceEnabled(TutorialVoIPAccessibility.this);
            }
        });
        watcherActive = true;
    }

    private void stopWatcher() {
        if (watcher != null) {
            watcher.stop();
            watcher = null;
        }
    }

    /**
     * Starts this screen on top of the given activity with isStacked set, so leaving it finishes
     * back to the caller rather than moving the tutorial on.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TutorialVoIPAccessibility.class);
        intent.putExtra("isStacked", true);
        activity.startActivity(intent);
    }

    private void showEnableDialog() {
        // Shown at most once per activity instance, and only after settings have been opened.
        if (watcherActive && !dialogShown) {
            dialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.btn_enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startWatcher();
                }
            });
            builder.setMessage(R.string.enable_accessibility_service);
            // Not cancelable, so the user must press a button.
            builder.setCancelable(false);
            // Ignore is offered only on devices with telephony; without telephony the dialog has
            // Enable alone.
            if (Permissions.hasTelephony(this))
                builder.setNegativeButton(R.string.btn_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With this flag persisted, shouldShowVoIPTutorial returns false from then
                        // on.
                        new CommonPreferences(TutorialVoIPAccessibility.this).putBoolean("tutorialAccessibilityIgnored", true);
                        exitTutorial();
                    }
                });
            builder.create().show();
        }
    }

    private void exitTutorial() {
        if (isStacked) {
            // finishActivity(0) finishes any activity this one started for a result with request
            // code 0, and finish then closes this screen.
            finishActivity(0);
            finish();
        } else
            Navigator.showNext(TutorialVoIPAccessibility.this);
    }

    /**
     * The ignored key, tutorialAccessibilityIgnored, is the one the dialog's Ignore button writes.
     */
    public static boolean shouldShowVoIPTutorial(Context context, CommonPreferences prefs) {
        // VoIP recording enabled && not ignored by user && accessibility service not enabled
        return FeatureFlags.isVoipRecordingEnabled(prefs, true) && !prefs.getBoolean("tutorialAccessibilityIgnored", false) && !AnyCallListenerService.isAccessibilityServiceEnabled(context);
    }

    /**
     * The exact negation of the feature flag, using the same default argument as the other checks.
     */
    public static boolean isVoipDisabled(CommonPreferences prefs) {
        return !FeatureFlags.isVoipRecordingEnabled(prefs, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new CommonPreferences(this);
        // The layout depends on the flag. When VoIP is disabled, videoView stays null, so the
        // pause, resume and destroy video calls skip it.
        if (FeatureFlags.isVoipRecordingEnabled(prefs, true)) {
            setContentView(R.layout.activity_tutorial4_voip_accessibility);
            findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWatcher();
                }
            });
            VideoView video = findViewById(R.id.video);
            video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial_video));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                video.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            videoView = video;
        } else {
            setContentView(R.layout.activity_tutorial4_novoip);
            findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitTutorial();
                }
            });
        }
        // exitTutorial runs only from click, watcher and onStart callbacks, all of which come
        // after onCreate, so the value is in place by then.
        isStacked = getIntent().getBooleanExtra("isStacked", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the watcher keeps it from calling exitTutorial on a destroyed activity.
        stopWatcher();
        if (videoView != null) {
            videoView.suspend();
            videoView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With VoIP disabled nothing happens here; the user leaves through the novoip layout's
        // button.
        if (!FeatureFlags.isVoipRecordingEnabled(prefs, true)) {
        } else if (!shouldShowVoIPTutorial(this, prefs)) {
            // Covers a return from settings with the service now enabled, or a tutorial the user
            // has already ignored.
            exitTutorial();
        } else {
            showEnableDialog();
        }
    }
}
