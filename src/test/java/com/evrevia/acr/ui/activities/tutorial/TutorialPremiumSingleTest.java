/*
 * Robolectric tests for the single-plan premium step. They cover trial and price labels filled
 * from the store's product details, and leaving when those details are missing. They also cover
 * the error path for an unpaid purchase, and skipping the purchase for a user who is already
 * premium.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.billing.PremiumManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TutorialPremiumSingleTest {

    @Before
    public void setUp() throws Exception {
        resetPremium();
    }

    @Test
    public void showsTrialAndPriceFromTheStore() {
        TutorialPremiumSingle activity = start(TutorialPremiumSingle.class, 1);
        assertEquals("Try 3 days for free", text(activity, R.id.top_label));
        assertEquals("then $1.99 every 1 week", text(activity, R.id.bottom_label));
        assertTrue(activity.findViewById(R.id.action_button).isEnabled());
    }

    @Test
    public void leavesWhenTheStoreHasNoDetailsForTheProduct() throws Exception {
        // The product table is a private static array on SkuDetails, reached through reflection.
        // Copying row 1 over row 0 makes the lookup for this screen's product fail.
        Field products = SkuDetails.class.getDeclaredField("PRODUCTS");
        products.setAccessible(true);
        String[][] table = (String[][]) products.get(null);
        String[] single = table[0];
        table[0] = table[1];
        try {
            TutorialPremiumSingle activity = start(TutorialPremiumSingle.class, 1);
            assertTrue(activity.isFinishing());
            // Without product details the step finishes and its action button stays disabled.
            assertFalse(activity.findViewById(R.id.action_button).isEnabled());
        } finally {
            // The row is put back in finally, because the array is static and shared by every
            // later test in the same JVM.
            table[0] = single;
        }
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndMovesOnToTheNextStep() {
        TutorialPremiumSingle activity = start(TutorialPremiumSingle.class, 0);
        activity.findViewById(R.id.action_button).performClick();
        idle();
        // The error dialog keeps the step open, and only dismissing it finishes the step and opens
        // TutorialReady.
        assertFalse(activity.isFinishing());
        pressOk();
        assertTrue(activity.isFinishing());
        assertEquals(TutorialReady.class.getName(), next(activity).getComponent().getClassName());
        // The failed purchase leaves premium off.
        assertFalse(PremiumManager.getInstance(activity).isPremium());
    }

    @Test
    public void premiumUserSkipsThePurchase() {
        BillingClient.approveNextPurchase();
        TutorialPremiumSingle activity = start(TutorialPremiumSingle.class, 1);
        // A different SKU is bought directly through PremiumManager with an approved purchase, so
        // the user is already premium when the button is pressed.
        PremiumManager.getInstance(activity).purchase(activity, "premium_sub_7b_6m", new PremiumManager.PremiumCallback() {
            public void onSuccess() {}
            public void onError(String message) {}
        });
        idle();
        activity.findViewById(R.id.action_button).performClick();
        idle();
        // For a premium user the button finishes the step with no dialog and without buying the
        // weekly SKU.
        assertTrue(activity.isFinishing());
        assertNull(dialog());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("billing_stand_in", 0).contains("premium_sub_2b_1w"));
    }
}
