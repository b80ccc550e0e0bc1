/*
 * Robolectric test checking that Continue on the welcome screen finishes it and opens whichever
 * later step should show first.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evrevia.acr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialWelcomeHowToUseTest {
    private String continueOpens() {
        // A new welcome screen is built on each call, so the choice reflects the permissions
        // granted at that moment.
        TutorialWelcomeHowToUse welcome = Robolectric.buildActivity(TutorialWelcomeHowToUse.class).setup().get();
        welcome.findViewById(R.id.continueButton).performClick();
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void continueOpensTheNextStepThatShouldShow() {
        assertEquals(TutorialPermissions.class.getName(), continueOpens());
        // Granting the two required permissions takes the permissions step out of the choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // No telephony: the phone step is left out
        assertEquals(TutorialVoIPAccessibility.class.getName(), continueOpens());
    }
}
