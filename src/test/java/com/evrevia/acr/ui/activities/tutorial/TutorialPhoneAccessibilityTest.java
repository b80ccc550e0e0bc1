/*
 * Robolectric tests for the phone accessibility step, plus static helpers that the VoIP and
 * ready-step tests reuse. enableService writes the secure settings the way they look once the user
 * has turned the service on. openedAccessibilitySettings taps the action button and returns the
 * action of the intent it launched. returnFromSettings takes the activity through a
 * leave-and-return cycle and returns the dialog shown on coming back. Telephony is switched on
 * before each test, because the welcome flow leaves this step out without it.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.AnyCallListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialPhoneAccessibilityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Turns the app's accessibility service on, as the user does in the settings. */
    static void enableService(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled list takes entries of the form package/fully.qualified.Class, and this call
        // replaces the whole setting with just this one service.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + AnyCallListenerService.class.getName());
    }

    static String openedAccessibilitySettings(Activity activity) {
        activity.findViewById(R.id.action_button).performClick();
        // Reading getNextStartedActivityForResult shows that the settings screen is started for a
        // result and not with a plain startActivity.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getAction();
    }

    static AlertDialog returnFromSettings(ActivityController<?> controller) {
        // Calling pause, stop, restart, start and resume in this order is how the framework moves
        // through the lifecycle when the user leaves for settings and comes back. The dialog
        // appears on that return path.
        controller.pause().stop().restart().start().resume();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Before
    public void telephony() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @Test
    public void advancesOnceTheServiceIsEnabled() {
        TutorialPhoneAccessibility activity = Robolectric.buildActivity(TutorialPhoneAccessibility.class).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, openedAccessibilitySettings(activity));
        // After two seconds of main-looper time with the service still off, the step is still
        // waiting. Once the service is enabled, one more second is enough for its delayed check to
        // notice and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        enableService(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        // Enabled, the VoIP step is skipped as well
        assertEquals(TutorialMigrateToScopedStorage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ignorePersists() {
        ActivityController<TutorialPhoneAccessibility> controller =
                Robolectric.buildActivity(TutorialPhoneAccessibility.class).setup();
        openedAccessibilitySettings(controller.get());
        AlertDialog dialog = returnFromSettings(controller);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Ignore on the return dialog finishes the step and is stored, so shouldShowTutorial stays
        // false when a new preferences object reads it.
        assertFalse(TutorialPhoneAccessibility.shouldShowTutorial(context, new CommonPreferences(context)));
    }
}
