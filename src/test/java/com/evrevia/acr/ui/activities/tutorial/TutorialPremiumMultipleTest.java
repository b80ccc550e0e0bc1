/*
 * Robolectric test for the multi-plan premium screen when it is opened from its deep link outside
 * the tutorial. It checks the plan labels and that a tap moves the selection marker. It also
 * checks that buying the selected plan records that plan and shows an info dialog before the
 * screen closes.
 */
package com.evrevia.acr.ui.activities.tutorial;

import static com.evrevia.acr.ui.activities.tutorial.PremiumTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evrevia.acr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialPremiumMultipleTest {

    @Before
    public void setUp() throws Exception {
        resetPremium();
    }

    private static String label(View option, int id) {
        // Each option keeps its labels inside its normal child view, so the lookup goes through
        // R.id.normal first. If the id is not in that view, getText throws a NullPointerException.
        return ((TextView) option.findViewById(R.id.normal).findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlansAndBuysTheSelectedOne() {
        // Its deep link opens it outside the tutorial.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplinks.example/premium/multiple"));
        // Resolving through the package manager checks the manifest's intent filter, not only that
        // the class can be started directly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(TutorialPremiumMultiple.class.getName(), target.activityInfo.name);
        TutorialPremiumMultiple activity = start(TutorialPremiumMultiple.class, link);
        // When the link starts the screen, it reports deeplink as its mode rather than a tutorial
        // mode.
        assertEquals("deeplink", activity.getModeName());
        View left = activity.findViewById(R.id.option_left);
        View center = activity.findViewById(R.id.option_center);
        View right = activity.findViewById(R.id.option_right);
        assertEquals("1 week", label(left, R.id.top_label));
        // The weekly plan's bottom label combines the free trial, the price and the billing period
        // into one line.
        assertEquals("3 days free, then $1.99 every 1 week", label(left, R.id.bottom_label));
        assertEquals("Best deal", label(center, R.id.top_label));
        assertEquals("$6.99", label(right, R.id.center_label));
        // The yearly deal starts selected; a tap selects the weekly plan instead.
        assertEquals(View.VISIBLE, center.findViewById(R.id.selected).getVisibility());
        // Taps go to the normal view, and selection is exclusive: after the tap only the weekly
        // option's selected marker is visible.
        left.findViewById(R.id.normal).performClick();
        assertEquals(View.VISIBLE, left.findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, center.findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, right.findViewById(R.id.selected).getVisibility());

        // approveNextPurchase lets the next billing flow succeed, so pressing the action button
        // completes a purchase.
        BillingClient.approveNextPurchase();
        activity.findViewById(R.id.action_button).performClick();
        idle();
        // Outside the tutorial, the info dialog comes before leaving.
        assertFalse(activity.isFinishing());
        pressOk();
        assertTrue(activity.isFinishing());
        // The weekly SKU appears in the billing preferences, which shows that the tapped plan was
        // bought and not the yearly one that started selected.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("billing_stand_in", 0).contains("premium_sub_2b_1w"));
    }
}
