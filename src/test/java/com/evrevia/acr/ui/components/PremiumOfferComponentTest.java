package com.evrevia.acr.ui.components;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.ui.activities.tutorial.TutorialPremiumOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumOfferComponentTest {
    private final List<String> events = new ArrayList<>();

    private PremiumOfferComponent component(Activity activity) {
        return new PremiumOfferComponent(activity, new UiComponent.ComponentListener() {
            public void onComponentShown(UiComponent c) { events.add("shown"); }
            public void onComponentDismissed(UiComponent c) { events.add("dismissed"); }
        });
    }

    @Test
    public void opensTheOfferAndHidesWhenItEndsOrIsDismissed() throws Exception {
        resetPremium();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPreferences prefs = new CommonPreferences(activity);
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + 60000);
        PremiumOfferComponent offer = component(activity);
        assertTrue(offer.shouldShow());
        View view = offer.createView();
        view.findViewById(R.id.get_offer).performClick();
        assertEquals(TutorialPremiumOffer.class.getName(), next(activity).getComponent().getClassName());

        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[dismissed]", events.toString());

        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + 60000);
        offer = component(activity);
        offer.createView().findViewById(R.id.dismiss).performClick();
        assertEquals("[dismissed, dismissed]", events.toString());
        assertFalse(offer.shouldShow());
        assertFalse(component(activity).shouldShow());
    }
}
