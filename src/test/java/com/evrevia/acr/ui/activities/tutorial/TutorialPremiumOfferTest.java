/*
 * Robolectric tests for the limited-time offer screen. They check the discounted price, the
 * original price shown struck through, and a countdown driven by the
 * tutorialSubscriptionOfferExpiration preference. The screen closes once the stored time has
 * passed.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialPremiumOfferTest {

    @Before
    public void setUp() throws Exception {
        resetPremium();
    }

    @Test
    public void showsTheOfferPricesAndStartsTheCountdown() {
        TutorialPremiumOffer activity = start(TutorialPremiumOffer.class, 1);
        assertEquals("$5.99", text(activity, R.id.offerPrice));
        assertEquals("$11.99", text(activity, R.id.originalPrice));
        // The original price is struck through by setting STRIKE_THRU_TEXT_FLAG on the view's
        // paint, which this test checks with a bit mask.
        assertTrue((((TextView) activity.findViewById(R.id.originalPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // When the test sets no expiration, the countdown starts from a full day, shown as
        // 23:59:59.
        assertEquals("23:59:59", text(activity, R.id.countdownText));
    }

    @Test
    public void countsDownFromTheStoredExpirationAndLeavesWhenItPasses() {
        CommonPreferences prefs = new CommonPreferences(RuntimeEnvironment.getApplication());
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() + 3_600_000);
        TutorialPremiumOffer activity = start(TutorialPremiumOffer.class, 1);
        // 3,600,000 ms is one hour. A few milliseconds pass before the text is drawn, so it reads
        // 0:59:5 followed by one digit, with no leading zero on the hours.
        assertTrue(text(activity, R.id.countdownText).matches("0:59:5\\d"));
        prefs.putLong("tutorialSubscriptionOfferExpiration", System.currentTimeMillis() - 1);
        // Once the stored time is moved into the past, advancing the looper one second lets the
        // next tick see it and finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
