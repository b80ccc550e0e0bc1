/*
 * Robolectric tests for the VoIP accessibility step, reusing the settings helpers from
 * TutorialPhoneAccessibilityTest. They cover advancing once the service is on, and when the Ignore
 * choice is offered and how it persists. They also cover the alternate layout when VoIP recording
 * is off, and a launch from the welcome step that only finishes. The next step is checked by the
 * class name in the started intent.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.TutorialPhoneAccessibilityTest.enableService;
import static com.evrevia.acr.ui.activities.tutorial.TutorialPhoneAccessibilityTest.openedAccessibilitySettings;
import static com.evrevia.acr.ui.activities.tutorial.TutorialPhoneAccessibilityTest.returnFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialVoIPAccessibilityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CommonPreferences prefs = new CommonPreferences(context);

    @Test
    public void advancesOnceTheServiceIsEnabled() {
        TutorialVoIPAccessibility activity = Robolectric.buildActivity(TutorialVoIPAccessibility.class).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, openedAccessibilitySettings(activity));
        enableService(context);
        // One second of looper time lets the step's delayed check see the enabled service, finish,
        // and start the storage migration step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(TutorialMigrateToScopedStorage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ignorePersistsAndIsOfferedOnlyWithTelephony() {
        ActivityController<TutorialVoIPAccessibility> controller =
                Robolectric.buildActivity(TutorialVoIPAccessibility.class).setup();
        openedAccessibilitySettings(controller.get());
        // Without telephony the dialog shown on return has no visible negative button, so this
        // step cannot be ignored.
        assertFalse(returnFromSettings(controller).getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A fresh activity is built after telephony is turned on. On this one the negative button
        // is offered, and pressing it finishes the step.
        controller = Robolectric.buildActivity(TutorialVoIPAccessibility.class).setup();
        openedAccessibilitySettings(controller.get());
        AlertDialog dialog = returnFromSettings(controller);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The Ignore choice is stored, so shouldShowVoIPTutorial reports false from then on.
        assertFalse(TutorialVoIPAccessibility.shouldShowVoIPTutorial(context, prefs));
    }

    @Test
    public void withoutVoipItShowsTheNoVoipLayoutUntilContinued() {
        // With voipRecordingEnabled false, the step shows a layout with no video view and stays
        // open until the action button is pressed.
        prefs.putBoolean("voipRecordingEnabled", false);
        TutorialVoIPAccessibility activity = Robolectric.buildActivity(TutorialVoIPAccessibility.class).setup().get();
        assertNull(activity.findViewById(R.id.video));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.action_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(TutorialMigrateToScopedStorage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stackedLaunchOnlyFinishes() {
        TutorialWelcomeHowToUse caller = Robolectric.buildActivity(TutorialWelcomeHowToUse.class).setup().get();
        TutorialVoIPAccessibility.launch(caller);
        // The intent that launch started from the welcome step is captured, so the step can be
        // built exactly as it was launched.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        enableService(context);
        TutorialVoIPAccessibility activity = Robolectric.buildActivity(TutorialVoIPAccessibility.class, intent).setup().get();
        // Launched this way with the service already enabled, the step finishes and starts
        // nothing, unlike the normal path, which goes on to storage migration.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
