/*
 * Holds one process-wide premium state built from two sources: a purchased flag that billing
 * callbacks set, and the subscription record that SubscriptionManager keeps for an activated user
 * token. isPremium reads both sources, and resume refreshes the subscription and asks the store
 * for purchases again. Purchases and price queries run asynchronously and report back through the
 * caller's callback.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;

/**
 * The app's premium state: a store subscription bought through billing, or a subscription that
 * SubscriptionManager found for the user token the activation link carried.
 */
public class PremiumManager {
    /**
     * The single instance, created lazily under the class lock in getInstance.
     */
    private static PremiumManager instance;

    private final SubscriptionManager subscriptions;
    private final BillingClient billing;
    /**
     * Set only from billing callbacks. It stays false until the first store query answers, so
     * isPremium can be false just after construction.
     */
    private boolean purchased;

    private PremiumManager(Context context) {
        subscriptions = new SubscriptionManager(context);
        billing = new BillingClient(context);
        // Starts an asynchronous purchase query. Its answer arrives later, not before the
        // constructor returns.
        syncPurchases();
    }

    public static synchronized PremiumManager getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, never the caller's activity.
            instance = new PremiumManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isPremium() {
        return purchased || subscriptions.getRecord() != null;
    }

    public void resume() {
        subscriptions.refresh();
        syncPurchases();
    }

    public void activate(String userToken) {
        subscriptions.setUserToken(userToken);
    }

    public void setCallback(SubscriptionManager.SubscriptionListener listener) {
        subscriptions.setListener(listener);
    }

    public void purchase(Activity activity, String sku, final PremiumCallback callback) {
        billing.launchBillingFlow(activity, sku, (error, skus) -> {
            if (error != null) {
                callback.onError(error);
            } else {
                // A flow that succeeds with an empty sku list sets the flag back to false, so the
                // flag follows the latest answer.
                purchased = !skus.isEmpty();
                callback.onSuccess();
            }
        });
    }

    public void querySkuDetails(Activity activity, String[] skus, final SkuDetailsCallback callback) {
        billing.querySkuDetailsAsync(Arrays.asList(skus), (error, details) -> {
            if (error != null) {
                callback.onError(error);
            } else {
                // An empty details list gives the callback an empty array.
                callback.onSkuDetails(details.toArray(new SkuDetails[0]));
            }
        });
    }

    /** Reads the store's active purchases again, e.g. one made on another device. */
    public void syncPurchases() {
        billing.queryPurchasesAsync((error, skus) -> {
            if (error == null) {
                // An error leaves the flag as it was rather than clearing it.
                purchased = !skus.isEmpty();
            }
        });
    }

    /** The sku without its common prefix: "premium_sub_2b_1w" is logged as "2b_1w". */
    public static String getAnalyticsName(String sku) {
        return sku.replace("premium_sub_", "");
    }

    public interface PremiumCallback {
        void onSuccess();

        void onError(String message);
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(SkuDetails[] details);

        void onError(String message);
    }
}
