/*
 * Robolectric tests for the main premium step. They cover choosing its layout from the stored
 * config type, finishing when no config name is set, and activating a subscription from an
 * activation link. The preferences are written before start, so each activity reads them when it
 * is created. The screen is driven through the shared PremiumTests helpers.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.billing.PremiumManager;
import app.billing.SubscriptionServer;
import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialPremiumMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonPreferences prefs = new CommonPreferences(app);

    @Before
    public void setUp() throws Exception {
        // Premium state is reset before each test, so a purchase or activation from one test does
        // not carry into the next.
        resetPremium();
    }

    @Test
    public void picksTheScreenByTheConfigType() {
        prefs.putString("configEntryType", "type3");
        // The config type is read when the activity is created, so each start after a putString
        // picks up the new value.
        TutorialPremiumMain activity = start(TutorialPremiumMain.class, 1);
        assertEquals("$1.99", text(activity, R.id.price));
        assertEquals("$6.99", text(activity, R.id.price_second));
        assertEquals("$11.99", text(activity, R.id.price_third));

        prefs.putString("configEntryType", "type1a");
        activity = start(TutorialPremiumMain.class, 1);
        assertEquals("$1.99", text(activity, R.id.price));
        // For type1a the second price view is missing from the layout altogether, so findViewById
        // returns null rather than a hidden view.
        assertNull(activity.findViewById(R.id.price_second));
        // Buying unpaid shows the store's error; closing it completes the step.
        activity.findViewById(R.id.action_button).performClick();
        idle();
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completesWithoutAConfigAndShowsTheOfferWhenAsked() {
        prefs.putString("configEntryName", "");
        // An empty config name makes the step finish at once, and the true flag in
        // createPremiumMainIntent is what sends it on to the offer screen.
        TutorialPremiumMain activity = start(TutorialPremiumMain.class, TutorialBase.createPremiumMainIntent(app, 1, true));
        assertTrue(activity.isFinishing());
        assertEquals(TutorialPremiumOffer.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void activationLinkActivatesTheToken() throws Exception {
        // A local subscription server is started and its URL stored so that the activation call
        // reaches it. The finally block stops the server even when an assertion fails.
        SubscriptionServer server = new SubscriptionServer();
        try {
            prefs.putString("subscriptionServerUrl", server.getUrl());
            long now = System.currentTimeMillis();
            // The token is registered as active from now until 86400000 ms from now, which is one
            // day.
            server.register("tok7", "sub7", "active", now, now + 86400000L, "yearly");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("talkeracr://activation?userToken=tok7"));
            // Resolving the intent through the package manager checks that the manifest routes
            // this activation URI to TutorialPremiumMain.
            assertEquals(TutorialPremiumMain.class.getName(),
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            TutorialPremiumMain activity = start(TutorialPremiumMain.class, intent);
            // Activation finishes asynchronously, so the loop sleeps 10 ms and drains the looper
            // until a dialog appears. It gives up after 300 tries, about three seconds.
            for (int i = 0; i < 300 && dialog() == null; i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(PremiumManager.getInstance(app).isPremium());
            pressOk();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
