/*
 * Final tutorial screen listing buttons that start a call in apps the recorder handles. These are
 * the phone dialer when the device has telephony and, when VoIP recording is enabled and the
 * accessibility service is on, each installed app from ActivityRecordingFactory. populateOptions
 * adds them through addOption and reports whether any were added, which decides whether the list
 * or the empty-state view is shown. Every option first advances the tutorial through Navigator and
 * then runs its own action; the close button only advances.
 */
package com.evrevia.acr.ui.activities.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.navigation.Navigator;
import com.evrevia.acr.service.AnyCallListenerService;
import com.evrevia.acr.service.recordings.ActivityCallRecording;
import com.evrevia.acr.service.recordings.ActivityRecordingFactory;
import com.evrevia.acr.ui.activities.BaseActivity;
import com.evrevia.acr.ui.components.TutorialButton;
import com.evrevia.acr.utils.FeatureFlags;
import com.evrevia.acr.utils.Permissions;

public class TutorialReady  extends BaseActivity {

    /**
     * Builds one option from the layout chosen by firstItem and appends it to ringers_found.
     * Callers pass true only while the list is still empty, so the first option is solid and the
     * rest are outlined.
     */
    private void addOption(String label, final Runnable action, boolean firstItem) {
        final LinearLayout ringers_found = findViewById(R.id.ringers_found);
        View optionView = View.inflate(this, firstItem ? R.layout.view_tutorial7_button_solid : R.layout.view_tutorial7_button_outlined, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Converts 10 dp to pixels for the side margins, e.g. 20 px at density 2.0; the vertical
        // margins of 5 and 10 below are raw pixels.
        int normal_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        optionView.setLayoutParams(params);
        // The branch taken follows the type of the inflated root view.
        if (optionView instanceof Button) {
            ((Button)optionView).setText(label);
            // The child count is read before addView, so a count of 1 means this is the second
            // option, which gets a 10 px bottom margin instead of 5.
            params.setMargins(normal_margin, 5, normal_margin, ringers_found.getChildCount() == 1 ? 10 : 5);
        }
        if (optionView instanceof TutorialButton) {
            ((TutorialButton)optionView).setText(label);
            params.setMargins(0, 5, 0, ringers_found.getChildCount() == 1 ? 10 : 5);
        }
        optionView.setContentDescription(label);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigator.showNext runs before the action, so the tutorial advances whether or
                // not the action launches anything.
                finishTutorial();
                action.run();
            }
        });

        ringers_found.addView(optionView);
    }

    private boolean populateOptions() {
        final LinearLayout ringers_found = findViewById(R.id.ringers_found);

        if (Permissions.hasTelephony(this))
            addOption("phone", new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            }, ringers_found.getChildCount() == 0);

        // App options need both VoIP recording enabled and the accessibility service turned on.
        if (FeatureFlags.isVoipRecordingEnabled(new CommonPreferences(this), true) && AnyCallListenerService.isAccessibilityServiceEnabled(this)) {
            final TutorialReady activity = this;
            ActivityRecordingFactory.getInstance(this).enumerate(new ActivityRecordingFactory.Enumerator() {
                @Override
                public boolean onEnumerate(final ActivityCallRecording recording) {
                    // Only recordings whose package is installed get a button, labelled with the
                    // recording type, which launches that package.
                    if (Permissions.isAppInstalled(activity, recording.getPackageName()))
                            addOption(recording.getType(), new Runnable() {
                                @Override
                                public void run() {
                                    Permissions.launchApp(activity, recording.getPackageName());
                                }
                            }, ringers_found.getChildCount() == 0);
                    return false;
                }
            });
        }

        // True when at least one option was added by either branch.
        return ringers_found.getChildCount() > 0;
    }

    private void finishTutorial() {
        Navigator.showNext(TutorialReady.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial8_ready);

        if (populateOptions()) {
            findViewById(R.id.no_ringers_found).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ringers_found).setVisibility(View.GONE);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTutorial();
            }
        });
    }
}
