package com.evrevia.acr;

import android.util.Log;

import java.util.Arrays;

/**
 * The analytics events of the premium screens. The analytics service is not rebuilt: each event
 * and its values go to the log.
 */
public class Analytics {

    public enum AnalyticsEvent {
        SingleSubShown, SingleSubApproved, SingleSubPurchased, SingleSubDeclined,
        MultiSubShown, MultiSubApproved, MultiSubPurchased, MultiSubDeclined,
        OfferSubShown, OfferSubApproved, OfferSubPurchased, OfferSubDeclined
    }

    public static void logEvent(AnalyticsEvent event, String... values) {
        Log.i("Analytics", event + " " + Arrays.toString(values));
    }
}
