package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play Billing's BillingClient, which needs the Play Store. It sells the
 * products of SkuDetails' table and answers unpaid: a purchase fails with a message unless
 * approveNextPurchase was called first. Bought skus are kept in a preferences file of the app, as
 * the store keeps them for the account. Answers arrive on the main thread, as the store's do.
 */
public class BillingClient {
    /** error is null on success; items are the products or the bought skus. */
    public interface ResponseListener<T> {
        void onResponse(String error, List<T> items);
    }

    private static boolean approved;
    private final SharedPreferences owned;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context) {
        owned = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    /** Lets the next purchase through, as if its payment had been made in the store. */
    public static void approveNextPurchase() {
        approved = true;
    }

    public void querySkuDetailsAsync(List<String> skus, ResponseListener<SkuDetails> listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = SkuDetails.find(sku);
            if (details != null) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onResponse(null, found));
    }

    public void launchBillingFlow(Activity activity, String sku, ResponseListener<String> listener) {
        String error = SkuDetails.find(sku) == null ? "Item unavailable: " + sku
                : approved ? null : "Payment declined: no payment was made";
        approved = false;
        if (error == null) {
            owned.edit().putBoolean(sku, true).apply();
        }
        mainHandler.post(() -> listener.onResponse(error, new ArrayList<>(owned.getAll().keySet())));
    }

    public void queryPurchasesAsync(ResponseListener<String> listener) {
        mainHandler.post(() -> listener.onResponse(null, new ArrayList<>(owned.getAll().keySet())));
    }
}
