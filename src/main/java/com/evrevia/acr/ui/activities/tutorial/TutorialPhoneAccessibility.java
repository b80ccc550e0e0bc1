/*
 * Tutorial screen that asks the user to turn on the accessibility service used for phone calls,
 * with a looping tutorial video. The action button opens accessibility settings and starts a
 * ServiceWatcher, which moves to the next screen once AnyCallListenerService reports the service
 * enabled. Each onStart rechecks shouldShowTutorial. If the screen is no longer needed it
 * advances; otherwise, once settings have been opened, it shows a one-time dialog offering Enable
 * or Ignore. The watcher and video are released in onDestroy.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.content.Context;
import android.content.DialogInterface;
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
import com.evrevia.acr.utils.Permissions;
import com.evrevia.acr.utils.ServiceWatcher;

public class TutorialPhoneAccessibility extends BaseActivity {

    private CommonPreferences prefs;
    /**
     * Set once settings have been opened; until then onStart shows only the screen, not the
     * dialog.
     */
    private boolean accessibilityRequested = false;
    /**
     * Limits the dialog to one showing per activity instance, although onStart runs again after
     * every return from settings.
     */
    private boolean dialogShown = false;
    private ServiceWatcher watcher = null;
    private VideoView videoView = null;

    /**
     * Does nothing when there is no watcher; clearing the field stops the same watcher from being
     * stopped twice.
     */
    private void stopWatcher() {
        if (watcher != null) {
            watcher.stop();
            watcher = null;
        }
    }

    private void showEnableDialog() {
        if (accessibilityRequested && !dialogShown) {
            dialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.btn_enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reopens settings but leaves dialogShown set, so this dialog does not appear
                    // again for this activity instance.
                    startWatcher();
                }
            });
            builder.setNegativeButton(R.string.btn_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With this flag persisted, shouldShowTutorial returns false from then on, so
                    // later tutorial runs skip this screen.
                    new CommonPreferences(TutorialPhoneAccessibility.this).putBoolean("tutorialPhoneAccessibilityIgnored", true);
                    openNextScreen();
                }
            });
            builder.setMessage(R.string.enable_phone_accessibility_service);
            // Not cancelable, so the user must choose Enable or Ignore.
            builder.setCancelable(false);
            builder.show();
        }
    }

    private void openNextScreen() {
        Navigator.showNext(TutorialPhoneAccessibility.this);
    }

    /**
     * All four must hold: the device has telephony, Permissions reports the phone accessibility
     * service as needed, the user has not ignored it, and the service is not yet enabled.
     */
    public static boolean shouldShowTutorial(Context context, CommonPreferences prefs) {
        return Permissions.hasTelephony(context) && Permissions.isPhoneAccessibilityNeeded() && !prefs.getBoolean("tutorialPhoneAccessibilityIgnored", false) && !AnyCallListenerService.isAccessibilityServiceEnabled(context);
    }

    private void startWatcher() {
        // Settings open first, then any earlier watcher is stopped before the new one replaces it,
        // so at most one watcher is held.
        AnyCallListenerService.openAccessibilitySettings(this);
        stopWatcher();
        watcher = new ServiceWatcher(new ServiceWatcher.ServiceWatcherListener() {
            @Override
            public void onServiceEnabled() {
                openNextScreen();
            }

            @Override
            public boolean isServiceEnabled() {
                return AnyCallListenerService.isAccessibilityServiceEnabled(TutorialPhoneAccessibility.this);
            }
        });

        accessibilityRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new CommonPreferences(this);
        setContentView(R.layout.activity_tutorial3_phone_accessibility);
        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWatcher();
            }
        });
        VideoView video = findViewById(R.id.video);
        // Plays the bundled raw tutorial_video resource through an android.resource URI built from
        // the package name.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial_video));
        // On API 26 and later, AUDIOFOCUS_NONE keeps the video from taking audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            video.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping keeps the video playing for as long as the screen stays open.
                mediaPlayer.setLooping(true);
            }
        });
        videoView = video;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the watcher keeps it from advancing the tutorial from a destroyed activity.
        stopWatcher();
        if (videoView != null) {
            // suspend releases the video's media resources.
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
        // Runs on each return from accessibility settings, so if the service was enabled there the
        // screen advances even before the watcher fires.
        if (!shouldShowTutorial(this, prefs)) {
            openNextScreen();
        } else {
            showEnableDialog();
        }
    }
}
