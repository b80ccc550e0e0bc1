/*
 * Robolectric tests for the final ready step, which lists ways to place a call. With telephony on
 * and the accessibility service enabled, it shows a phone button and then a button for an
 * installed VoIP app, and tapping one either dials or launches that app. With neither, it hides
 * the list, shows a no-options panel, and offers a close button.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.TutorialPhoneAccessibilityTest.enableService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrevia.acr.R;
import com.evrevia.acr.ui.components.TutorialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialReadyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsThePhoneAndTheInstalledVoipAppsAndLaunchesThem() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        enableService(context);
        // A fake app activity is registered and given a MAIN/LAUNCHER filter, so the package
        // manager finds it as a launchable app.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);

        TutorialReady activity = Robolectric.buildActivity(TutorialReady.class).setup().get();
        LinearLayout options = activity.findViewById(R.id.ringers_found);
        assertEquals(View.GONE, activity.findViewById(R.id.no_ringers_found).getVisibility());
        // There are exactly two children: the phone entry as a plain Button first, then the app
        // entry as a TutorialButton.
        assertEquals(2, options.getChildCount());
        assertEquals("phone", ((Button) options.getChildAt(0)).getText().toString());
        assertEquals("whatsapp", ((TutorialButton) options.getChildAt(1)).getText().toString());

        options.getChildAt(0).performClick();
        // Tapping the phone entry finishes the step and opens the dialer with ACTION_DIAL.
        assertTrue(activity.isFinishing());
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        options.getChildAt(1).performClick();
        // The app entry starts the registered component directly.
        assertEquals(whatsapp, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void withNothingToCallItSaysSo() {
        TutorialReady activity = Robolectric.buildActivity(TutorialReady.class).setup().get();
        // The default Robolectric device has no telephony and the service is off, so the list is
        // hidden and the empty panel is shown instead.
        assertEquals(View.GONE, activity.findViewById(R.id.ringers_found).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ringers_found).getVisibility());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
