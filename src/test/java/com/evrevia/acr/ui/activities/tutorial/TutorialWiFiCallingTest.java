/*
 * Robolectric tests for the Wi-Fi calling prompt. The prompt is offered only when the device maker
 * matches and that maker's call settings screen is installed, and only until the step has been
 * completed. Continue opens that screen, and coming back finishes the step and starts the storage
 * migration step.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TutorialWiFiCallingTest {
    /**
     * The call settings activity is matched by its exact component. Registering it with
     * addActivityIfNotPresent makes it resolvable on the test device.
     */
    private static final ComponentName CALL_SETTINGS = new ComponentName("com.samsung.android.app.telephonyui",
            "com.samsung.android.app.telephonyui.callsettings.ui.preference.CallSettingsActivity");

    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonPreferences prefs = new CommonPreferences(context);

    @Test
    public void promptShowsOnlyForTheMakerWithCallSettingsUntilDone() {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(CALL_SETTINGS);
        // Having the screen installed is not enough, because the manufacturer must match as well.
        assertFalse(TutorialWiFiCalling.shouldShowWifiCallingPrompt(context, prefs));
        // The manufacturer is given with a capital letter here and in lower case in the other
        // tests, and both pass, so the match ignores case.
        ShadowBuild.setManufacturer("Samsung");
        assertTrue(TutorialWiFiCalling.shouldShowWifiCallingPrompt(context, prefs));
        // Once tutorialWiFiCallingDone is stored, the prompt is no longer offered.
        prefs.putBoolean("tutorialWiFiCallingDone", true);
        assertFalse(TutorialWiFiCalling.shouldShowWifiCallingPrompt(context, prefs));
    }

    @Test
    public void promptNeedsTheCallSettingsScreen() {
        ShadowBuild.setManufacturer("samsung");
        // The matching maker without the call settings activity still gets no prompt.
        assertFalse(TutorialWiFiCalling.shouldShowWifiCallingPrompt(context, prefs));
    }

    @Test
    public void continueOpensCallSettingsAndTheReturnMovesOn() {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(CALL_SETTINGS);
        ShadowBuild.setManufacturer("samsung");
        ActivityController<TutorialWiFiCalling> controller = Robolectric.buildActivity(TutorialWiFiCalling.class).setup();
        TutorialWiFiCalling activity = controller.get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.continueButton).performClick();
        assertEquals(CALL_SETTINGS, shadowOf(activity).getNextStartedActivity().getComponent());
        // Coming back through restart and start is enough to finish the step, so it has moved on
        // by the time onStart has run, without needing resume.
        controller.pause().stop().restart().start();
        assertTrue(activity.isFinishing());
        assertEquals(TutorialMigrateToScopedStorage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
