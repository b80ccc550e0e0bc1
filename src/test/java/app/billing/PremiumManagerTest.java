/*
 * Checks PremiumManager against a local SubscriptionServer and the test BillingClient. Before each
 * test, setUp clears the manager's static singleton by reflection and stores the server's URL in
 * the preferences before a new manager is created, so no state carries over from another test.
 * Each result from the manager's callback is recorded as text, and awaitResults runs the main
 * looper until the expected number of results has arrived. The token tests cover an active
 * subscription, an unknown token and an unreachable server. The billing tests read product details
 * and show that a purchase succeeds only when the next purchase has been approved.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.evrevia.acr.database.CommonPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest {
    /**
     * Each callback result as "<success> <error>", for example "true null" for a confirmed
     * subscription with no error.
     */
    private final List<String> results = new ArrayList<>();
    private SubscriptionServer server;
    private PremiumManager premium;

    @Before
    public void setUp() throws Exception {
        // The static instance field is set back to null, so the getInstance call below builds a
        // new manager instead of reusing the one from an earlier test.
        Field instance = PremiumManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        server = new SubscriptionServer();
        // The URL is stored before getInstance runs, so the manager created below already has it.
        new CommonPreferences(app).putString("subscriptionServerUrl", server.getUrl());
        premium = PremiumManager.getInstance(app);
        premium.setCallback((success, error) -> results.add(success + " " + error));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 400 times, 10 ms apart (about 4 s), idling the main looper each round so posted
     * callbacks can run. The final check is for an exact count, so an extra result also fails the
     * test.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 400 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void activeTokenMakesPremiumAndIsAskedOncePerDay() throws Exception {
        long now = System.currentTimeMillis();
        // The subscription started 1000 ms ago and ends 86400000 ms (one day) from now, so it is
        // active at the time of the check.
        server.register("tok1", "sub1", "Active", now - 1000, now + 86400000L, "monthly");
        premium.activate("tok1");
        awaitResults(1);
        assertEquals("true null", results.get(0));
        assertTrue(premium.isPremium());

        // A resume soon after activation must not contact the server again: the request count
        // stays at 1 and no second result arrives within 300 ms.
        premium.resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getRequestCount());
        assertEquals(1, results.size());
    }

    @Test
    public void unknownTokenIsNotPremium() throws Exception {
        // A token the server has never registered yields "false null": not premium, but without an
        // error, unlike the unreachable-server case below.
        premium.activate("nobody");
        awaitResults(1);
        assertEquals("false null", results.get(0));
        assertFalse(premium.isPremium());
    }

    @Test
    public void unreachableServerReportsTheError() throws Exception {
        // With the server stopped before the call, the request fails, and the callback carries a
        // non-null error text along with false.
        server.stop();
        premium.activate("tok1");
        awaitResults(1);
        assertTrue(results.get(0), results.get(0).startsWith("false ") && !results.get(0).endsWith(" null"));
        assertFalse(premium.isPremium());
    }

    @Test
    public void productsComeWithTheirPrices() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<SkuDetails> got = new ArrayList<>();
        // The ids are queried in this order, and the checks below expect the details back in the
        // same order.
        premium.querySkuDetails(activity, new String[]{"premium_sub_12b_1y", "premium_sub_2b_1w"}, new PremiumManager.SkuDetailsCallback() {
            @Override
            public void onSkuDetails(SkuDetails[] details) {
                got.addAll(Arrays.asList(details));
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }
        });
        // A single idle of the main looper is enough here, with no polling as in awaitResults.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        // 11990000 is 11.99 times one million, matching "$11.99". P1Y is an ISO-8601 period of one
        // year.
        assertArrayEquals(new Object[]{"premium_sub_12b_1y", "$11.99", 11990000L, "P1Y"},
                new Object[]{got.get(0).h(), got.get(0).d(), got.get(0).e(), got.get(0).i()});
        // For the second product the last value is read through a() rather than i(), and P3D is an
        // ISO-8601 period of three days.
        assertArrayEquals(new Object[]{"premium_sub_2b_1w", "$1.99", 1990000L, "P3D"},
                new Object[]{got.get(1).h(), got.get(1).d(), got.get(1).e(), got.get(1).a()});
    }

    @Test
    public void purchaseSucceedsOnlyOncePaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PremiumManager.PremiumCallback callback = new PremiumManager.PremiumCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(String message) {
                results.add("error " + message);
            }
        };
        // Without an approval, the first purchase reports a non-null error and leaves the user not
        // premium.
        premium.purchase(activity, "premium_sub_2b_1w", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(0), results.get(0).startsWith("error ") && !results.get(0).endsWith(" null"));
        assertFalse(premium.isPremium());

        // Approving only before the second attempt is what lets that purchase succeed and make the
        // user premium.
        BillingClient.approveNextPurchase();
        premium.purchase(activity, "premium_sub_2b_1w", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", results.get(1));
        assertTrue(premium.isPremium());
    }
}
