/*
 * Drives the premium offer banner on TutorialPremiumMain through three outcomes. While the offer
 * expiration preference is in the future, the banner is shown and its button leads to
 * TutorialPremiumOffer. Once that time has passed, the banner is hidden. After the dismiss button
 * is pressed, it is hidden, and it stays hidden on a later start.
 */
package com.evrevia.acr.ui.components;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.ui.activities.tutorial.TutorialPremiumMain;
import com.evrevia.acr.ui.activities.tutorial.TutorialPremiumOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PremiumOfferComponentTest {

    @Test
    public void opensTheOfferAndHidesWhenItEndsOrIsDismissed() throws Exception {
        resetPremium();
        CommonPreferences prefs = new CommonPreferences(RuntimeEnvironment.getApplication());
        // The entry type and an expiration one minute ahead are written before the activity
        // starts, because the banner's visibility is checked right after the start.
        prefs.putString("configEntryType", "type1a");
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + 60000);
        Activity activity = start(TutorialPremiumMain.class, 1);
        View banner = activity.findViewById(R.id.offer_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.get_offer).performClick();
        assertEquals(TutorialPremiumOffer.class.getName(), next(activity).getComponent().getClassName());

        // Moving the expiration one millisecond into the past is followed by a one-second idle of
        // the main looper, which lets delayed main-thread work run before the already-started
        // activity's banner is checked.
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());

        // A fresh future expiration is written here, so the banner being gone after the click can
        // only come from the dismiss and not from expiry.
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + 60000);
        activity = start(TutorialPremiumMain.class, 1);
        activity.findViewById(R.id.dismiss).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.offer_container).getVisibility());
        // Dismissed by the user, it stays hidden for the rest of the process.
        activity = start(TutorialPremiumMain.class, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.offer_container).getVisibility());
    }
}
